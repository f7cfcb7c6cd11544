/*
 * Renders Velocity templates into strings through a VelocityEngine configured from a Properties
 * set. One shared instance is built lazily from the /velocity.properties classpath resource.
 * getInstance builds a new engine on each call, from another resource path or from the given
 * Properties. merge is the rendering call, and it turns every failure into an empty string.
 */
package com.valbedor.util.velocity;

import com.valbedor.util.PropertiesUtil;
import com.valbedor.util.log.TraceLog;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class VelocityUtil{

    private static VelocityUtil util = null;

    private static String VELOCITY_PROPERITES = "/velocity.properties";

    private VelocityEngine engine = null;

    /**
     * Guards creation of the shared default instance, so concurrent first calls build only one.
     */
    private static Object lock = new Object();

    /**
     * Loads the properties from a classpath resource. Any failure, including a missing resource,
     * is logged and leaves the engine null.
     */
    private VelocityUtil(String classPath){

        try{
            InputStream in = this.getClass().getResourceAsStream(classPath);
            Properties prop = new Properties();
            prop.load(in);
            in.close();

            init(prop);
        }
        catch (Exception e){
            TraceLog.logStackTrace(this, e);
        }
    }

    private VelocityUtil(Properties prop){
        init(prop);
    }

    /**
     * The engine is assigned before its init runs, so if init throws, the field holds an engine
     * that was never initialised.
     */
    private void init(Properties prop){
        try{
            engine = new VelocityEngine();
            engine.init(PropertiesUtil.convert(prop));
        }
        catch (Exception e){
            TraceLog.logStackTrace(this, e);
        }
    }

    public static VelocityUtil getDefaultInstance(){
        synchronized (lock){
            if (util == null)
                util = new VelocityUtil(VELOCITY_PROPERITES);
        }

        return util;
    }

    public static VelocityUtil getInstance(String classPath){
        return new VelocityUtil(classPath);
    }

    public static VelocityUtil getInstance(Properties prop){
        return new VelocityUtil(prop);
    }

    private Template getTemplate(String path)
        throws ResourceNotFoundException, ParseErrorException, Exception{
        return engine.getTemplate(path);
    }

    /**
     * Wraps map in a context, renders the template at path and returns the text. Any exception is
     * logged and returns "", so an empty result can mean a failure.
     */
    public String merge(String path, Map map){
        try{
            VelocityContext context = new VelocityContext(map);
            StringWriter writer = new StringWriter();

            Template template = getTemplate(path);
            template.merge(context, writer);

            return writer.toString();
        }
        catch (Exception e){
            TraceLog.logStackTrace(this, e);
        }

        return "";
    }
}
