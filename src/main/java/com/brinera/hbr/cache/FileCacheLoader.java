package com.brinera.hbr.cache;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Reads objects of the cached class from a delimited text resource, one object per line, with each
 * token assigned to the field in the same column.
 */
public class FileCacheLoader extends CacheLoader {

    protected final String fileName;
    /**
     * Same whitespace set as StringTokenizer's default. Runs of delimiters collapse, so an empty
     * column cannot be expressed.
     */
    protected String delim = " \t\n\r\f";
    protected Field[] fields = null;

    protected GenericCache cache; //holds a reference to the cache while it is loading objects

    /**
     * @param fileName This should be a resource URL within the application
     */
    public FileCacheLoader(Class cl, String fileName){
        this(cl, fileName, null);
    }

    /**
     * @param fileName This should be a resource URL within the application
     */
    public FileCacheLoader(Class cl, String fileName, String delim){
        this(cl, fileName, delim, null);
    }

    /**
     * @param fileName This should be a resource URL within the application
     */
    public FileCacheLoader(Class cl, String fileName, String delim, Field[] fields){
        super(cl);
        this.fileName = fileName;
        this.fields = fields;
        if(delim != null)
            this.delim = delim;
        
    }

    /**
     * The first line is read as a header only when no fields were given. With preset fields, the
     * first line is already data.
     */
    public ArrayList loadObjects(GenericCache cache) throws UnsupportedOperationException, Exception{
        BufferedReader bin = openInputStream();
        try{
            // A missing header or an unknown field name yields an empty list rather than an exception.
            if(fields == null) 
                if(!setupFields(bin))
                   return new ArrayList(); //return an empty list if we can't setup the fields
            
            // Set before readData so that each object is passed to processObject as it is built.
            this.cache = cache;
            return readData(bin);
        }
        finally{
            bin.close();
        }
    }

    public Object loadObject(Object obj) throws UnsupportedOperationException, Exception{
        throw new UnsupportedOperationException();
    }

    protected BufferedReader openInputStream()  throws IOException{
        // A resource that cannot be found is reported as FileNotFoundException carrying the name.
        URL url = CacheUtils.findURL(fileName);
        if (url == null){
            throw new FileNotFoundException(fileName);
        }
        InputStream is = url.openStream();
        // The bytes are decoded with the platform default charset.
        return new BufferedReader(new InputStreamReader(is));
    }

    /**
     * The header line lists public field names of the cached class, in column order. getField
     * finds only public fields, including inherited ones.
     */
    protected boolean setupFields(BufferedReader bin)  throws IOException{
        Class cl = getCachedClass();
        String input = bin.readLine();
        if(input == null) return false;
            
        StringTokenizer st = new StringTokenizer(input,delim);
        ArrayList fieldDef = new ArrayList();
        while (st.hasMoreTokens()){
            fieldDef.add(st.nextToken());
        }
        int colCount = fieldDef.size();
        fields = new Field[colCount];
        
        for(int i=0;i<colCount;i++){
            try{
                fields[i] = cl.getField((String)fieldDef.get(i));
            }
            catch(NoSuchFieldException nsf){
                nsf.printStackTrace();
                return false; //if we don't have all the fields, we can't do anything
            }
        }
        return true;
    }

    protected ArrayList readData(BufferedReader bin)  throws Exception{
        Object lookup, obj = null;
        Class cl = getCachedClass();
        String input;
        ArrayList rtnVal = new ArrayList();
        
        // Each data line must have no more tokens than there are fields. Fewer tokens leave the
        // trailing fields at their defaults.
        while ((input=bin.readLine()) != null){ //read a line
            obj = cl.newInstance();
            StringTokenizer st = new StringTokenizer(input,delim);
            int i = 0;
            while (st.hasMoreTokens()){
                String token = st.nextToken();
                lookup = null;
                try{
                    //checking to see if we're dealing with numbers - i.e., keys
                    lookup = Integer.valueOf(token);
                }
                catch(Exception e){ //if not a number, then just one token
                    lookup = token;
                }
                CacheUtils.setFieldValue(obj,fields[i++],lookup);
            }
            //Now we've got an object, we can run our key check
            if(cache != null){
                cache.processObject(obj);
            }
            rtnVal.add(obj);
        }
        return rtnVal;
    }
}
