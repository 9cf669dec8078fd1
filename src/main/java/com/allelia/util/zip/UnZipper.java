package com.allelia.util.zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * A generic facility for unzipping a compressed package file to a directory.
 */
public class UnZipper {
    /**
     * A single shared instance; it keeps no state between calls.
     */
    private static UnZipper instance = new UnZipper();

    public static UnZipper getInstance() {
        return instance;
    }

    /**
     * Unzips the contents of a file to the specified target directory.  Files will be extracted with the same path 
     * they were in in the zip file. 
     * 
     * @param zipFile the .zip file to extract files from
     * @param targetDir the directory to extract files to
     * @throws IOException if there is a problem reading from either file
     */
    public void unpack(File zipFile, File targetDir) throws IOException {
        this.unpack(zipFile, targetDir, null, null);
    }
    
    /**
     * Only entries whose names start with startPathInZip are extracted, with that prefix removed;
     * either filter may be null.
     */
    public void unpack(File zipFile, File targetDir, String startPathInZip, Set<String> excludeFileNames) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(zipFile);
            this.unpack(in, targetDir, startPathInZip, excludeFileNames);
        }
        finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Unzips the contents of the content array to the specified target directory.  Files will be extracted with the 
     * same path they were in the zip file. 
     * 
     * @param zipContent the byte[] of the .zip contents
     * @param targetDir the directory to extract files to
     */
    public void unpack(byte[] zipContent, File targetDir) {
    	// Zip failures surface as unchecked UnZipperException, not IOException.
    	ByteArrayInputStream in = null;
    	try {
    		in = new ByteArrayInputStream(zipContent);
    		this.unpack(in, targetDir, null, null);
    	} finally {
    		IOUtils.closeQuietly(in);
    	}
    }
    
    /**
     * Unzips the contents of the inputStream to the specified target directory.  Files will be extracted with the 
     * same path they were in the zip file. 
     * 
     * @param zipInputStream the InputStream of the .zip contents
     * @param targetDir the directory to extract files to
     */
    public void unpack(InputStream zipInputStream, File targetDir) {
        this.unpack(zipInputStream, targetDir, null, null);
    }

	private void unpack(InputStream in, File targetDir, String startPathInZip, Set<String> excludeFileNames) {
		try {
            ZipInputStream zin = new ZipInputStream(in);
            for ( ZipEntry ze = zin.getNextEntry(); ze != null; ze = zin.getNextEntry() ) {
            	
            	// Exclusion is checked before the start path filter, so an excluded entry is
            	// skipped even inside the start path.
            	if(excludeFileNames != null && shouldExcludeEntry(ze, excludeFileNames)){
            		continue;
            	}
            	else if(startPathInZip != null && !ze.getName().startsWith(startPathInZip)){
            		continue;
            	}
            	else{
            		String extractFilePath="";
            		
            		if(startPathInZip != null){
            			extractFilePath += ze.getName().substring(startPathInZip.length());
            		}else{
            			extractFilePath += ze.getName();
            		}
            		
            		// One leading separator is dropped so that the path stays relative to
            		// targetDir.
            		if(extractFilePath.startsWith("/") || extractFilePath.startsWith("\\") ){
            			extractFilePath = extractFilePath.substring(1);
            		}
            		File extractFile = new File(targetDir.getPath() + File.separator + extractFilePath);
            		// skip entries that would resolve outside the target directory
            		String targetPath = targetDir.getCanonicalPath();
            		String extractPath = extractFile.getCanonicalPath();
            		// Canonical paths resolve "..", so an entry such as "../x" that lands outside
            		// targetDir is skipped.
            		if(!extractPath.equals(targetPath) && !extractPath.startsWith(targetPath + File.separator)){
            			continue;
            		}
            		if(ze.isDirectory()){
            			if(!extractFile.exists()){
            				FileUtils.forceMkdir(extractFile);
            			}
            		}else{
            			// Parent directories are created as needed, so file entries need no
            			// preceding directory entry.
            			FileOutputStream os = FileUtils.openOutputStream(extractFile);
            			// Copies only up to the end of the current entry, leaving the zip stream
            			// open for the next one.
            			try {
            				IOUtils.copy(zin, os);
            				os.flush();
            			} finally {
            				os.close();
            			}
            		}
            	}
        	}
        }
        catch ( FileNotFoundException e ) {
            throw new UnZipperException("Failed to unzip files. " + e.getMessage(), e);
        }
        catch ( IOException e ) {
            throw new UnZipperException("Failed to unzip files. " + e.getMessage(), e);
        }
	}
	
	/**
	 * Matches a name either as any path segment ending in "/" or as a name suffix, so "a" also
	 * excludes "data".
	 */
	private boolean shouldExcludeEntry(ZipEntry ze, Set<String> excludeFileNames) {
		
		for(String excludeFileName : excludeFileNames){
			if( ze.getName().contains( excludeFileName + "/") || ze.getName().endsWith( excludeFileName) ){
				return true;
			}
		}
		return false;
	}
}
