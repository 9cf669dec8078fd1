/*
 * Writes files, folder trees and raw byte arrays into a zip stream that wraps a caller's output
 * stream. The public addFolder overloads all funnel into addFolderToZip. It walks the directory,
 * applies name exclusions, hidden-file skipping and an optional FileHandler, and hands each file's
 * bytes to addFileContentToZip; folders become empty entries ending in "/". Entries are written in
 * call order, and every file is read fully into memory first. Finish with getZipFile when the
 * target is a ByteArrayOutputStream, or with close otherwise.
 */
package com.allelia.util.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Writes files and folders into a zip archive on the given output stream.
 */
public class Zipper implements Closeable {

    private final ZipOutputStream zipStream;
    /**
     * Kept beside the zip stream so getZipFile can read its bytes and close can flush it.
     */
    private final OutputStream outputStream;

    public Zipper(OutputStream outputStream) {
        this(outputStream, true);
    }
    
    /**
     * Without compression entries are STORED, and each then needs its size and CRC set before
     * being written.
     */
    public Zipper(OutputStream outputStream, boolean useCompression) {
        this.outputStream = outputStream;
        this.zipStream = new ZipOutputStream(this.outputStream);
        
        if (!useCompression) {
        	this.zipStream.setMethod(ZipOutputStream.STORED);
        }
    }

    public void addFolder(File inputFolder, final Set<String> excludeFileNames) throws IOException {
        this.addFolder(inputFolder, "", true, excludeFileNames);
    }

    /**
     * With the flag set, the folder's own name becomes the path prefix, so docs/a.txt is stored as
     * "docs/a.txt" instead of "a.txt"; no separate entry is written for the folder itself.
     */
    public void addFolder(File inputFolder, boolean includeFolderInZip) throws IOException {
        if (includeFolderInZip) {
            // source folder will be included in zip output
        	 this.addFolder(inputFolder, inputFolder.getName(), true, null, false, null);
        } else {
            this.addFolder(inputFolder);
        }
    }

    public void addFolder(File inputFolder) throws IOException {
        this.addFolder(inputFolder, "", true, null, false, null);
    }	
    
    public void addFolder( String srcFolderName, String folderInZip, boolean isRecursivelyPackSubdirectories, Set<String> excludeFileNames ) throws IOException {
    	this.addFolder(new File(srcFolderName), folderInZip, isRecursivelyPackSubdirectories, excludeFileNames, false, null);
    }
    
    public void addFolder( File srcFolder, String folderInZip, boolean isRecursivelyPackSubdirectories, Set<String> excludeFileNames ) throws IOException {
    	this.addFolder(srcFolder, folderInZip, isRecursivelyPackSubdirectories, excludeFileNames, false, null);
    }
    
    public void addFolder( File srcFolder, String folderInZip, boolean isRecursivelyPackSubdirectories, Set<String> excludeFileNames, boolean skipHiddenFiles,
    		FileHandler customFileHandler ) throws IOException {
    	addFolderToZip( srcFolder, folderInZip, isRecursivelyPackSubdirectories, false, excludeFileNames, skipHiddenFiles, customFileHandler);
    }

    /**
     * will add a single file to the output zip.  If the passed File object references 
     * a folder, only an empty entry for the folder is added.
     */
    public void addFile(File file, String inputPath) throws IOException {
    	if ( file.isDirectory() ) {
    		addFolder(file, inputPath);
    	} else {
    		// The entry name is inputPath + "/" + file name; an empty inputPath gives "/name",
    		// whose leading slash addFileContentToZip removes.
    		addFileContentToZip(FileUtils.readFileToByteArray(file), inputPath + "/" + file.getName() );
    	}
    }
    
    public void addFileContentToZip(byte[] fileContents, String fileName) throws IOException {
    	//windows style path separators are not allowed in entry names
    	fileName = fileName.replace('\\','/');
    	// Only one leading slash is removed, so names start relative to the archive root.
    	if ( fileName.startsWith("/") || fileName.startsWith("\\") ) {
    		fileName = fileName.substring(1); 
    	}
    	
    	ZipEntry zipEntry = new ZipEntry(fileName);
    	final CRC32 checksum = new CRC32();
    	checksum.update(fileContents);
    	// CRC and size are set before putNextEntry because STORED entries cannot be written
    	// without them; both are computed from the whole array.
    	zipEntry.setCrc(checksum.getValue());
    	zipEntry.setSize(fileContents.length);
    	zipStream.putNextEntry(zipEntry);
    	IOUtils.copy(new ByteArrayInputStream(fileContents), zipStream);
    	zipStream.closeEntry();
    }

    public byte[] getZipFile() throws IOException{
    	this.zipStream.flush();
    	this.zipStream.close();
    	// By this point the zip stream is closed along with the wrapped stream, so no entries can
    	// be added afterwards, even when this method throws; closing a ByteArrayOutputStream keeps
    	// its buffer readable.
    	if ( this.outputStream instanceof ByteArrayOutputStream ) {
    		return ((ByteArrayOutputStream)this.outputStream).toByteArray();
    	} else {
    		throw new IOException("This method can only be called if the Zipper was created using the default constructor or using a ByteArrayOutputStream parameter.");
    	}
    }
    
    @Override
    public void close() throws IOException {
        // A flush failure still propagates, but only after both streams are closed; close failures
        // are swallowed by closeQuietly.
        try{
            this.zipStream.flush();
            this.outputStream.flush();
        }
        finally {
            IOUtils.closeQuietly(this.zipStream);
            IOUtils.closeQuietly(this.outputStream);
        }
    }

	private void addFolderToZip( File srcFolder, String folderInZip, boolean isRecursivelyPackSubdirectories, boolean shouldIncludeSrcFolderInZip, Set<String> excludeFileNames,
			boolean skipHiddenFiles,  FileHandler customFileHandler) throws IOException  {
		
        
        // Null and "." both mean the archive root.
        if ( folderInZip == null || folderInZip.equals(".") ) {
        	folderInZip = "";
        }

        //add the folder itself
        if ( shouldIncludeSrcFolderInZip ) {
        	this.addFolder(srcFolder, folderInZip);
        }

        //recursion to go through sub directories
        if ( isRecursivelyPackSubdirectories ) {
            String[] folderList = srcFolder.list();

            // Top-level calls pass false, so only nested directories get their own entry and
            // extend the prefix. For example, subdir "sub" under root "" gives the entry "sub/",
            // then files like "sub/b.txt" once the leading slash is stripped.
            if ( shouldIncludeSrcFolderInZip ) {
            	folderInZip += "/" + srcFolder.getName();
            }

            for (int i = 0; i < folderList.length; i++) {
                File fileToZip = new File(srcFolder.getCanonicalPath(), folderList[i]);
                
                // Matching is on the bare name at every depth, so excluding a directory name skips
                // its whole subtree.
                if(excludeFileNames != null && excludeFileNames.contains( fileToZip.getName() ) ) {
                    continue;
                }
                
                if ( skipHiddenFiles && fileToZip.isHidden() ) {
                	continue;
                }

                if  ( fileToZip.isDirectory() ) {
                	addFolderToZip(fileToZip, folderInZip, true, true , excludeFileNames, skipHiddenFiles, customFileHandler);
                } else {
                	//files only get added to zip here
                	String filePathInZip = folderInZip + "/" + fileToZip.getName();
                	byte[] fileContent = null;
                	// The handler's content is read fully in 1024-byte chunks and used in place of
                	// the file's own bytes.
                	if(null != customFileHandler && customFileHandler.shouldHandle(fileToZip)) {
                		InputStream workerFileContent = customFileHandler.handle(fileToZip);
                		ByteArrayOutputStream baos = new ByteArrayOutputStream();
                		byte buf[] = new byte[1024];
                		int len;
                		while((len = workerFileContent.read(buf))>0)
                		{
                		baos.write(buf,0,len);
                		}
                		fileContent = baos.toByteArray();
                	} else {
                		fileContent = FileUtils.readFileToByteArray(fileToZip);
                	}
                    addFileContentToZip( fileContent, filePathInZip);
                } // inner else fileToZip != folder
            }
        }
	}
	
	private void addFolder(File inputFolder, String inputFolderInZip) throws IOException {
		// A zero-length entry whose name ends in "/" is what marks a directory inside the zip.
		addFileContentToZip(new byte[0], inputFolderInZip + "/" + inputFolder.getName() + "/");
	}
}
