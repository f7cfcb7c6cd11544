/*
 * A static logging facade over one lazily created log4j logger. Every logging call gets the logger
 * through getLogger, which on first use configures log4j from BaseSystem.log4jProperties; if that
 * throws, it falls back to the root logger with a console appender. The two-argument overloads put
 * a bracketed tag before the message: either the caller's runtime class name or a given string.
 * The logStackTrace overloads turn a throwable's stack trace into a string, log it at fatal level,
 * and return it.
 */
package com.valbedor.util.log;

import com.valbedor.util.BaseSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class TraceLog {
	/**
	 * Shared by all callers. It stays null until the first getLogger call and is only assigned
	 * inside that synchronized method.
	 */
	private static Logger logger = null;

	/**
	 * Synchronized so that concurrent first calls configure log4j only once. Later calls still
	 * take the class lock but just return the cached field.
	 */
	private synchronized static Logger getLogger() {
		if (logger == null) {
			try {
				PropertyConfigurator.configure(
						BaseSystem.log4jProperties);
				// Returns the logger named ROOT, which inherits the configured root settings. It
				// is not the same object that getRootLogger returns in the fallback.
				logger = Logger.getLogger("ROOT");
			} catch (Exception e) {
				// Taken when configuration throws. The pattern prints a millisecond timestamp, the
				// level left-aligned, then the message.
				logger = Logger.getRootLogger();
				PatternLayout pl = new PatternLayout(
						"%d{yyyy-MM-dd HH:mm:ss SSS} %-p - %m%n");
				ConsoleAppender rfa = new ConsoleAppender(pl);
				// This branch runs at most once, because logger is already non-null when it is
				// reached.
				logger.addAppender(rfa);
			}
		} 
		return logger;
	}

	public static void debug(String aMsg) {
		getLogger().debug(aMsg);
	}

	/**
	 * The tag is the runtime class, so a subclass instance shows the subclass name. For example, a
	 * com.valbedor.Foo with message "ok" logs "[com.valbedor.Foo]:ok". A null aObject throws
	 * NullPointerException before anything is logged.
	 */
	public static void debug(Object aObject, String aMsg) {
		getLogger().debug("[" + aObject.getClass().getName() + "]:" + aMsg);
	}
	
	
	public static void info(String aMsg) {
		getLogger().info(aMsg);
	}

	
	public static void info(Object aObject, String aMsg) {
		getLogger().info("[" + aObject.getClass().getName() + "]:" + aMsg);
	}
	
	/**
	 * For example, ("Db", "up") logs "[Db]:up".
	 */
	public static void info(String aString, String aMsg) {
		getLogger().info("[" + aString + "]:" + aMsg);
	}	
	
	public static void debug(String aString, String aMsg) {
		getLogger().debug("[" + aString + "]:" + aMsg);
	}		
	
	public static void warn(String aMsg) {
		getLogger().warn(aMsg);
	}
	
	public static void warn(Object aObject, String aMsg) {
		getLogger().warn("[" + aObject.getClass().getName() + "]:" + aMsg);
	}	
	
	public static void warn(String aString, String aMsg) {
		getLogger().warn("[" + aString + "]:" + aMsg);
	}		
	
	public static void error(String aMsg) {
		getLogger().error(aMsg);
	}	
	
	public static void error(Object aObject, String aMsg) {
		getLogger().error("[" + aObject.getClass().getName() + "]:" + aMsg);
	}	
	
	public static void error(String aString, String aMsg) {
		getLogger().error("[" + aString + "]:" + aMsg);
	}		
	

	public static void fatal(String aMsg) {
		getLogger().fatal(aMsg);
	}
	
	public static void fatal(Object aObject, String aMsg) {
		getLogger().fatal("[" + aObject.getClass().getName() + "]:" + aMsg);
	}	
	
	public static void fatal(String aString, String aMsg) {
		getLogger().fatal("[" + aString + "]:" + aMsg);
	}		
	
    /**
     * The trace is printed into an in-memory buffer, decoded with the platform default charset,
     * and logged as a single fatal event under the object's class tag. If any step throws, the
     * error goes to standard error and the method returns whatever traceStr held at that point.
     */
    public static String logStackTrace(Object object, Exception e){
        String traceStr = "";
        OutputStream out = null;
        PrintStream  ps = null;;
        
        try {
            out = new ByteArrayOutputStream();
            ps = new PrintStream(out);
            e.printStackTrace(ps);
            traceStr = out.toString();
            fatal(object,traceStr);
        }catch(Exception e1){
            e1.printStackTrace();
        }
        finally{
            try {
                // Closing the PrintStream also closes the buffer beneath it, and closing a
                // ByteArrayOutputStream has no effect, so the second close does no harm.
                if(ps != null)ps.close();
                if(out != null)out.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return traceStr;
    }
    
    /**
     * Same steps as above, but the tag is the given string.
     */
    public static String logStackTrace(String string, Exception e){
        String traceStr = "";
        OutputStream out = null;
        PrintStream  ps = null;;
        
        try {
            out = new ByteArrayOutputStream();
            ps = new PrintStream(out);
            e.printStackTrace(ps);
            traceStr = out.toString();
            fatal(string,traceStr);
        }catch(Exception e1){
            e1.printStackTrace();
        }
        finally{
            try {
                if(ps != null)ps.close();
                if(out != null)out.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return traceStr;
    }
    
    /**
     * Also accepts Errors. An argument whose static type is Exception picks the Exception overload
     * instead, which produces the same output.
     */
    public static String logStackTrace(Object object, Throwable e){
        String traceStr = "";
        OutputStream out = null;
        PrintStream  ps = null;;
        
        try {
            out = new ByteArrayOutputStream();
            ps = new PrintStream(out);
            e.printStackTrace(ps);
            traceStr = out.toString();
            fatal(object,traceStr);
        }catch(Exception e1){
            e1.printStackTrace();
        }
        finally{
            try {
                if(ps != null)ps.close();
                if(out != null)out.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return traceStr;
    }
    
    public static String logStackTrace(String string, Throwable e){
        String traceStr = "";
        OutputStream out = null;
        PrintStream  ps = null;;
        
        try {
            out = new ByteArrayOutputStream();
            ps = new PrintStream(out);
            e.printStackTrace(ps);
            traceStr = out.toString();
            fatal(string,traceStr);
        }catch(Exception e1){
            e1.printStackTrace();
        }
        finally{
            try {
                if(ps != null)ps.close();
                if(out != null)out.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return traceStr;
    }
}
