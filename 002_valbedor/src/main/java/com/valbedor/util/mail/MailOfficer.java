/*
 * Holds one shared set of mail settings and turns them into Commons Email messages whose HTML body
 * comes from a Velocity template. A caller hands the settings to init once, then calls sendMail
 * with either a template location or a loaded Template. The location form asks VelocityManager for
 * the template and delegates to the Template form, which builds an HtmlEmail, adds the recipients,
 * merges the params map into the body, adds file attachments and sends. init has to run before any
 * mail is built, because the settings field stays null until then. Failures are logged through
 * TraceLog and reported as false or null instead of being thrown.
 */
package com.valbedor.util.mail;

import com.valbedor.util.StringUtils;
import com.valbedor.util.log.TraceLog;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;


public class MailOfficer
{
    /**
     * Settings read by the mail builders under keys such as host.name, from.mail,
     * authentication.name and charset; only init assigns this field.
     */
    private Properties     props;
    
    /**
     * Lazily created shared instance; getInstance is synchronized, so two threads cannot each
     * create their own.
     */
    private static MailOfficer   officer;
    
    /**
     * Key whose value becomes the root path; init removes it from the settings it keeps, so the
     * mail builders never see it.
     */
    private static String  CP_ROOT_PATH     = "cprootpath";
    private String         rootpath         = "";
    private boolean        initialized      = false;
    
    private MailOfficer(){
        
    }
    
    public static synchronized MailOfficer getInstance()
    {
        if (officer == null)
        {
            officer = new MailOfficer();
        }
        return officer;
    }
    
    
    /**
     * Only the first call with a non-null argument takes effect; later calls are ignored until
     * setInitialized(false) is called. The passed object itself is kept and changed, because the
     * root path key is removed from it rather than from a copy.
     */
    public void init(Properties prop)
    {
        if (!initialized && prop != null)
        {
            setRootpath(prop.getProperty(CP_ROOT_PATH));
            prop.remove(CP_ROOT_PATH);
            props = prop;
            initialized = true;
        }
    }
    
    public boolean isInitialized()
    {
        return initialized;
    }
    
    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }
    
    /**
     * Builds a fresh message from the stored settings on every call. An empty or missing charset
     * falls back to GBK, and debug is on only when the value is true in any letter case. Returns
     * null when the library rejects a setting, so callers must handle a null result.
     */
    public Email getHtmlMail()
    {
        try
        {
            Email mail = new HtmlEmail();
            mail.setHostName(props.getProperty("host.name"));
            mail.setFrom(props.getProperty("from.mail"), props
                    .getProperty("from.name"));
            mail.setAuthentication(props.getProperty("authentication.name"),
                    props.getProperty("authentication.password"));
            String charset = props.getProperty("charset");
            mail.setCharset(StringUtils.isEmpty(charset) ? "GBK" : charset);
            mail.setDebug("true".equalsIgnoreCase(props.getProperty("debug")));
            return mail;
        }
        catch (EmailException e)
        {
            TraceLog.logStackTrace(this, e);
            return null;
        }
    }
    
    /**
     * Applies the same settings as getHtmlMail, but to a MultiPartEmail, and writes the settings
     * to the debug log first.
     */
    public Email getMultipartMail()
    {
        try
        {
            Email mail = new MultiPartEmail();
            // log the settings without the password
            Properties logged = new Properties();
            // The settings are copied first, so removing the password for the log line leaves the
            // real settings untouched.
            logged.putAll(props);
            logged.remove("authentication.password");
            TraceLog.debug(this,logged.toString());
            mail.setHostName(props.getProperty("host.name"));
            mail.setFrom(props.getProperty("from.mail"), props
                    .getProperty("from.name"));
            mail.setAuthentication(props.getProperty("authentication.name"),
                    props.getProperty("authentication.password"));
            String charset = props.getProperty("charset");
            mail.setCharset(StringUtils.isEmpty(charset) ? "GBK" : charset);
            mail.setDebug("true".equalsIgnoreCase(props.getProperty("debug")));
            return mail;
        }
        catch (EmailException e)
        {
            TraceLog.logStackTrace(this, e);
            return null;
        }
    }
    
    
    /**
     * Any failure to load the template, including an unknown location, is logged and returned as
     * false. The template is read with the VelocityManager default encoding.
     */
    public boolean sendMail(String subject, List targets, 
            Map params, List attached, String location)
    {
        Template vmTemplate = null;
        try
        {
            vmTemplate = VelocityManager.getInstance().getTemplate(location);
            return sendMail(subject, targets, params, attached, vmTemplate);
        }
        catch (Exception e)
        {
            TraceLog.logStackTrace(this, e);
        }
        return false;
    }
    
    
    /**
     * targets must be non-null and hold Strings, params keys must be Strings, and attached holds
     * file paths. Returns true only after send completes without an exception.
     */
    public boolean sendMail(String subject, List targets, 
            Map params, List attached, Template template)
    {
        Email mail = null;
        try
        {
            // Both branches build an HtmlEmail; the flag only decides whether attachments are
            // added after the body is set.
            boolean hasAttachment = true;
            if (attached == null || attached.isEmpty())
            {
                hasAttachment = false;
                mail = this.getHtmlMail();
            }
            else
            {
                mail = this.getHtmlMail();
            }
            // If getHtmlMail returned null, this call throws, and the general catch below turns
            // that into false.
            mail.setSubject(subject == null ? "" : subject);
            for (int i = 0; i < targets.size(); i++)
            {
                mail.addTo((String) targets.get(i));
            }
            
            VelocityContext context = new VelocityContext();
            if (params != null && !params.isEmpty())
            {
                Iterator iter = params.keySet().iterator();
                while (iter.hasNext())
                {
                    String key = (String) iter.next();
                    context.put(key, params.get(key));
                }
            }
            // The template output is collected in memory and used as the whole HTML body.
            StringWriter writer = new StringWriter();
            template.merge(context, writer);
            if (hasAttachment)
            {
                ((HtmlEmail) mail).setHtmlMsg(writer.toString());
                for (int i = 0; i < attached.size(); i++)
                {
                    EmailAttachment attach = new EmailAttachment();
                    String path = (String) attached.get(i);
                    attach.setPath(path);
                    // Each path is sent as a separate attachment rather than as inline content.
                    attach.setDisposition(EmailAttachment.ATTACHMENT);
                    ((HtmlEmail) mail).attach(attach);
                }
            }
            else
            {
                ((HtmlEmail) mail).setHtmlMsg(writer.toString());
            }
            mail.send();
            return true;
        }
        catch (EmailException e)
        {
            TraceLog.logStackTrace(this, e);
        }
        catch (ResourceNotFoundException e)
        {
            TraceLog.logStackTrace(this, e);
        }
        catch (ParseErrorException e)
        {
            TraceLog.logStackTrace(this, e);
        }
        catch (MethodInvocationException e)
        {
            TraceLog.logStackTrace(this, e);
        }
        catch (IOException e)
        {
            TraceLog.logStackTrace(this, e);
        }
        catch (Exception e)
        {
            TraceLog.logStackTrace(this, e);
        }
        return false;
    }
    
    /**
     * Resolves against the root path given to init: root /srv/app and relative img/a.png give
     * /srv/app/img/a.png. A null root leaves the relative path resolved against the working
     * directory.
     */
    public String getRealPath(String relativepath)
    {
        return new File(getRootpath(),relativepath).getAbsolutePath();
    }
    
    public String getRootpath()
    {
        return rootpath;
    }
    
    public void setRootpath(String rootpath)
    {
        this.rootpath = rootpath;
    }


    public static void main(String[] args)
    {
        List targets = new ArrayList();
        targets.add("recipient@mail.example");
        Map params = new HashMap();
        params.put("actCode","actCode");
        params.put("mailToCheck","recipient@mail.example");
        

    }
    
}
