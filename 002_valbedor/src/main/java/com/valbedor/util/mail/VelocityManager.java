/*
 * Wraps one shared Velocity engine that loads templates from a directory on disk. init reads a
 * root path and a template path from the given properties and removes those two keys. It then
 * points the engine's file loader at the combined absolute directory and starts the engine, after
 * which getTemplate loads templates by name from there. init must succeed before any template is
 * requested.
 */
package com.valbedor.util.mail;

import com.valbedor.util.log.TraceLog;

import java.io.File;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;


public class VelocityManager
{
    /**
     * Lazily created shared instance; getInstance creates it on the first call.
     */
    private static VelocityManager    manager;
    
    private static String VELOCITY_PROPERITES = "velocity.properties";
    
    private String         CP_ROOT_PATH     = "cprootpath";
    private String         CP_TEMPLATE_PATH = "cptemplatepath";
    
    private String         DEFAULT_TEMPLATE_PATH = "/templates";
    /**
     * Encoding used by the one-argument getTemplate.
     */
    private static String          DEFAULT_ENCODING        = "GBK";
    
    
    
    
    private String         rootPath         = "";
    private String         templatePath     = "";
    
    private VelocityEngine engine           = new VelocityEngine();
    
    private boolean        initialized      = false;
    
    private VelocityManager(){
        
    }
    
    public static VelocityManager getInstance(){
        if (manager == null){
            manager = new VelocityManager();
        }
        return manager;
    }
    
    /**
     * Runs once, since later calls are ignored while initialized is true. With cprootpath /srv/app
     * and no cptemplatepath, the loader path becomes /srv/app/templates. Any failure is logged and
     * leaves initialized false, so the engine is not marked ready.
     */
    public void init(Properties props)
    {
    	try{
    		if (!initialized && props != null){
                setRootPath(props.getProperty(CP_ROOT_PATH));
                // Both custom keys are removed so that only Velocity settings reach engine.init.
                props.remove(CP_ROOT_PATH);
                setTemplatePath(props.getProperty(CP_TEMPLATE_PATH));
                props.remove(CP_TEMPLATE_PATH);
                if (getTemplatePath() == null || getTemplatePath().equals("")){
                    setTemplatePath(DEFAULT_TEMPLATE_PATH);
                }
                props.setProperty("file.resource.loader.path",getRealTemplatePath());                
                engine.init(props);
                initialized = true;
            }
    	}catch (Exception e) {
			TraceLog.logStackTrace(this, e);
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
    
    public Template getTemplate(String templateName, String encoding)
            throws ResourceNotFoundException, ParseErrorException, Exception{
        return engine.getTemplate(templateName, encoding);
    }
        
    public Template getTemplate(String templateName)
            throws ResourceNotFoundException, ParseErrorException,Exception{
    	return engine.getTemplate(templateName,DEFAULT_ENCODING);
    }
    
    public String getRootPath()
    {
        return rootPath;
    }
    
    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
    }
    
    public String getTemplatePath()
    {
        return templatePath;
    }
    
    public void setTemplatePath(String templatePath)
    {
        this.templatePath = templatePath;
    }
    
    /**
     * A null root path leaves the template path resolved on its own, so the default gives
     * /templates.
     */
    public String getRealTemplatePath()
    {
        return new File(getRootPath(),getTemplatePath()).getAbsolutePath();
    }
    
    
}
