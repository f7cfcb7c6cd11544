/*
 * Fills AcroForm fields in PDF templates and delivers the result either straight to a caller's
 * stream or through a file cache kept per subfolder, and deletes cached PDFs. A single shared
 * instance holds a CJK base font built once in the constructor, plus root, template and cache
 * paths that init takes from Properties. The template and cache directories are resolved under the
 * root path each time they are used. getFinishedPdf is the entry point: it normalises the template
 * name, then calls fillForm directly or goes through the cached contract.pdf. cleanCache and
 * cleanAllCache walk the cache with the nested CacheCleaner.
 */
package com.valbedor.util.pdf;

import com.valbedor.util.log.TraceLog;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.filefilter.FileFilterUtils;

public class PdfManager{
    /**
     * Created lazily by getInstance and returned unchanged on every later call.
     */
    private static PdfManager manager = null;
    /**
     * Property keys read by init. Each one is removed from the Properties after it is read.
     */
    private static String CP_ROOT_PATH = "cprootpath";
    private static String CP_TEMPLATE_PATH = "cptemplatepath";
    /**
     * Default subpaths that init uses when the matching property is missing or empty.
     */
    private static String DEFAULT_TEMPLATE_PATH = "/templates";
    private static String CP_CACHE_PATH = "cpcachepath";
    private static String DEFAULT_CACHE_PATH = "/uploads";
    private String cachePath = "";
    private String templatePath = "";
    private String rootPath = "";
    private boolean initialized = false;    
    /**
     * Set as the text font on every filled field so that Chinese values render. It stays null if
     * font creation fails.
     */
    private BaseFont bf = null;
    
    /**
     * The third argument to createFont embeds the font in the output. DocumentException and
     * IOException are logged rather than thrown.
     */
    private PdfManager() {
        try {
            bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", true); //支持中文       
        }catch (DocumentException e) {
            TraceLog.logStackTrace(this, e);
        }catch (IOException e) {
            TraceLog.logStackTrace(this, e);
        }        
    }
    
    /**
     * Builds the instance on the first call. Its paths stay empty until init is called.
     */
    public static PdfManager getInstance(){
        if(manager == null)
            manager = new PdfManager();
        return manager;
    }
    
    /**
     * Copies the root, template and cache paths out of props and removes those three keys from the
     * caller's object, so later readers of props no longer see them. Only the first call has any
     * effect until setInitialized(false) is called. A missing root key leaves rootPath null, and
     * File then resolves the subpaths on their own.
     */
    public void init(Properties props){
        if(!initialized){
            setRootPath(props.getProperty(CP_ROOT_PATH));
            props.remove(CP_ROOT_PATH);
            setTemplatePath(props.getProperty(CP_TEMPLATE_PATH));
            props.remove(CP_TEMPLATE_PATH);
            setCachePath(props.getProperty(CP_CACHE_PATH));
            props.remove(CP_CACHE_PATH);
            
            if(getTemplatePath() == null || getTemplatePath().equals(""))
                setTemplatePath(DEFAULT_TEMPLATE_PATH);
            if(getCachePath() == null || getCachePath().equals(""))
                setCachePath(DEFAULT_CACHE_PATH);
            
            initialized = true;
        }
    }
    
    public boolean isInitialized() {
        return initialized;
    }
    
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Opens the template under the real template path and writes each params entry into the field
     * of the same name, using the CJK font. Keys and values must be Strings because of the casts.
     * IO and document errors are logged and return false.
     */
    private boolean fillForm(String template, Map params, OutputStream output){
        try{
            PdfReader reader = new PdfReader(new File(getRealTemplatePath(), template).getAbsolutePath());
            PdfStamper stamper = new PdfStamper(reader, output);
            AcroFields form = stamper.getAcroFields();
            for(Iterator keys = params.keySet().iterator(); keys.hasNext();){
                String name = (String) keys.next();    
                form.setFieldProperty (name, "textfont", bf, null);
                form.setField(name, (String) params.get(name));
                //加上这句后，生成的文件将不可编辑                
                stamper.setFormFlattening(true); 
                
            }
            // Closing the stamper is the step that writes the filled, flattened document to
            // output.
            stamper.close();    
            return true;
        }catch (IOException e){
            TraceLog.logStackTrace(this, e);
        }catch (DocumentException e){
            TraceLog.logStackTrace(this, e);
        }
        return false;
    }    
     
    /**
     * Walks a directory tree with the filter and depth limit it is given, deleting each file it
     * reaches and collecting its absolute path. DirectoryWalker applies the filter to
     * subdirectories as well, so a filter with no directory clause keeps the walk inside the top
     * folder.
     */
    private static class CacheCleaner extends DirectoryWalker{
        final PdfManager manager;        
        public CacheCleaner(PdfManager manager){
            this.manager = manager;
        }
        
        public CacheCleaner(PdfManager manager, FileFilter filter, int limit){            
            super(filter, limit);
            this.manager = manager;
        }
        
        /**
         * Records the file before deleting it, so results lists the files that were reached, not
         * the outcome of each delete.
         */
        protected void handleFile(File file, int depth, Collection results) throws IOException {
            TraceLog.debug("Found file: "+file.getAbsolutePath());
            results.add(file.getAbsoluteFile());
            file.delete();
        }
        
        /**
         * Starts the walk at directory with depth 0 and fills results in place.
         */
        public void clean(File directory, List results) throws IOException{
            walk(directory, results);
        }
    }
    
    /**
     * Deletes the .pdf files directly inside the given cache subfolder. Subfolders are not entered
     * because the suffix filter rejects them. Returns true when the folder does not exist, and
     * false when the path is a plain file or the walk throws.
     */
    public boolean cleanCache(String subfolder){
        File cache = new File(getRealCachePath(), subfolder);
        if(!cache.exists()){            
            return true;
        }
        List results = new ArrayList();        
        if(cache.isDirectory()){
            try{
                CacheCleaner cleaner = new CacheCleaner(this, FileFilterUtils.suffixFileFilter(".pdf"), 2);
                cleaner.clean(cache, results);
                TraceLog.info(results.toString());
                TraceLog.debug(results.toString());
            }catch (IOException e){
                TraceLog.logStackTrace(this, e);
                return false;
            }
        }
        else
            return false;
        return true;
    }
    
    /**
     * Gives the same outcomes as cleanCache, but starts from the cache root itself.
     */
    public boolean cleanAllCache(){
        File cache = new File(getRealCachePath());
        if(!cache.exists())
            return true;
        List results = new ArrayList();
        if(cache.isDirectory()){
            // Accepting directories lets the walk descend. With limit 3, files up to three levels
            // below the root are deleted: cache/a/b/x.pdf goes, while cache/a/b/c/y.pdf stays. The
            // directories themselves are kept.
            FileFilter filter = FileFilterUtils.orFileFilter(FileFilterUtils.directoryFileFilter(), FileFilterUtils.suffixFileFilter(".pdf"));
            try{
                CacheCleaner cleaner = new CacheCleaner(this, filter, 3);
                cleaner.clean(cache, results);
                TraceLog.debug(results.toString());
            }catch (IOException e){
                TraceLog.logStackTrace(this, e);
                return false;
            }
        }
        else
            return false;
        return true;
    }
    
    /**
     * Writes the filled PDF into output. Without caching it fills the form directly. With caching
     * it reuses subfolder/contract.pdf whenever that file exists and is non-empty, whatever
     * template and params are passed. Otherwise it generates that file first, then copies it into
     * output.
     */
    public boolean getFinishedPdf(boolean isCache, String subfolder, String template, Map params, OutputStream output){
        
        String tempName = null;
        // A name such as "loan" becomes "loan.pdf", while "loan.pdf" is kept as given.
        if(!template.endsWith(".pdf"))
            tempName = template + ".pdf";
        else
            tempName = template;
        
        if(!isCache){
            return fillForm(tempName, params, output);
        }
        else{            
            File cache = new File(getRealCachePath(), subfolder);
            
            TraceLog.debug(cache.getAbsolutePath());
            
            File file = new File(cache, "contract.pdf");
            
            FileOutputStream fos = null;
            TraceLog.debug(Boolean.valueOf(!file.exists() || file.length() == 0).toString());
            // An empty file counts as absent, so a leftover zero-length file is generated again.
            if(!file.exists() || file.length() == 0){
                try{
                    TraceLog.debug(" "+Boolean.valueOf(!cache.exists()).toString());
                    if(!cache.exists())
                        cache.mkdirs();
                    fos = new FileOutputStream(file);                    
                    // On failure the partial file is closed and deleted, so the next call tries
                    // again instead of serving it.
                    if(!fillForm(tempName, params, fos)){
                        fos.close();
                        file.delete();
                        return false;
                    }
                    fos.flush();
                }catch (FileNotFoundException e){
                    TraceLog.logStackTrace(this, e);
                }catch (IOException e){
                    TraceLog.logStackTrace(this, e);
                }finally{
                    try{
                        if(fos != null)
                            fos.close();
                    }catch (IOException e){
                        TraceLog.logStackTrace(this, e);
                    }                    
                }
            }
            FileInputStream fis = null;
            try{
                fis = new FileInputStream(file);
                // Copies in 1024-byte chunks until read reports the end of the stream. Output is
                // not closed here.
                byte[] buf = new byte[1024];
                int len = 0;
                while((len = fis.read(buf)) != -1)
                    output.write(buf, 0, len);
            }catch (Exception e){
                TraceLog.logStackTrace(this, e);
                return false;
            }finally{
                try{
                    if(fis != null)
                        fis.close();
                }catch (IOException e){
                    TraceLog.logStackTrace(this, e);
                }
            }
        }
        return true;
    }
    
    public String getRootPath(){
        return rootPath;
    }
    
    public void setRootPath(String rootPath){
        this.rootPath = rootPath;
    }  
    
    /**
     * Joins the root and template paths: "/srv/app" and "/templates" give "/srv/app/templates". It
     * is recomputed on every fill, so later setter calls take effect.
     */
    public String getRealTemplatePath(){
        return (new File(getRootPath(), getTemplatePath())).getAbsolutePath();
    }
    
    public String getRealCachePath() {
        return (new File(getRootPath(), getCachePath())).getAbsolutePath();
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
