package garrilor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class creates zip files with garrilor
 */
public class ZipFile {
    public final static String SHORT_COPYRIGHT_STRING = "(c) Copyright Example Vendor 2005, 2008";
	
	public static final String SCCSID = "@(#) com.ibm.mq.tools.ras/src/garrilor/ZipFile.java, clienttools, k701, k701-112-140304  1.8.1.14 13/11/19 13:35:29";
	
	public final static String LONG_COPYRIGHT_STRING = 
        "Licensed Materials - Property of Example Vendor 63H9336 " +
        "(c) Copyright Example Vendor 2005, 2008." +
        " All Rights Reserved." +
        " US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Vendor.";

	/** the buffer size when reading in files to be zipped */
	private static final int buffer_size = 8192;
	
	private FileOutputStream outf; 
	private ZipOutputStream out;
	private File outFile;
	private Logger logger;
	/**
	 * The Filename
	 */
	private String Filename;
    /**
     * Holds the entry names already written. ZipOutputStream fails on a duplicate entry name, so
     * duplicates are skipped instead.
     */
    private HashSet outFiles;

	public String getFilename() {
		return Filename;
	}
	/**
	 * @param outFile
	 *            zip file to write to
	 * @throws Exception
	 */
	public ZipFile(File outFile) throws Exception {
		this.outFile = outFile;
		logger = Logger.getInstanceOf();
		outf = new FileOutputStream(outFile);
        outFiles = new HashSet();
		out = new ZipOutputStream(new BufferedOutputStream(outf));
		Filename = this.outFile.getPath();
		logger.log("", "created new zipfile called " + Filename, 'V');
	}

	/**
	 * Adds one file. When action is false, it only checks that the file exists. It returns false
	 * for a missing file or any error, and true when a duplicate is skipped.
	 */
	public boolean addFile(String fullname, String zipNamePath, boolean action, boolean keepStructure, boolean convertEbcToAsc) throws Exception {
		/*
		 * Add a specified file into the zip file.
		 */

		boolean ok = true;
		FileInputStream inf = null;

        try {
            File test = new File(fullname);
			String filename = test.getName();
			//if zipNamePath passed in then it is used as the path inside the zip
            	logger.log("addFile"," file: " + filename + " fullname: " + fullname);
	
			if (!test.exists() || !test.isFile()) {
				ok = false;
				logger.log("","failed to find file " + fullname);
			} else {
				// Keeps the zip from being written into itself.
				if (!fullname.equals(Filename)) {                   
					if (action) {  // true writes to the zip, false only checks the file
						inf = new FileInputStream(fullname);
				                
					// Convert the file to Ascii - unless we try to do it and
					// the classes are not available to us.
					BufferedInputStream inStream = null;
					InputStreamReader inReader = null;
					if (convertEbcToAsc) {
						try {
							logger.log("Attempting to convert file from ebcdic to ascii");
							// Attempt to use a different encoding - this may cause an exception
							inReader = new InputStreamReader(inf, "Cp037");
						} catch (Exception ex) {
							// Failed to use Cp037 so we use the default bufferedInputstream and bytes
							// ...and warn the user about it
							logger.log("Cannot use Cp037 - Files will be added, but not " +
									"converted to ascii:" + ex);
							inStream = new BufferedInputStream(inf, buffer_size);
						}
					} else {
						// The user does not want to try to convert to ascii, so just do the default
						inStream = new BufferedInputStream(inf, buffer_size);
					}
						
                    ZipEntry ze = null;

                    if (keepStructure) {
						if (zipNamePath != null) {
							ze = new ZipEntry(zipNamePath);
						} else if (fullname.indexOf(File.separator) == 0) {
                        /*Remove any preceding back slashes from the path so a windows machine
                        does not look for it from the root drive on zOS*/
						String temp;
                        // Strips all leading separators, so "//a/b" becomes "a/b" and the entry
                        // name is not absolute.
                        for (temp = fullname.substring(1); temp.indexOf(File.separator) == 0;temp = temp.substring(1)){};
                        ze = new ZipEntry(temp);
                    }
                        // See if the entry is a windows file, in case we are executing this from a 
                        // windows machine
                    else if (fullname.indexOf(':') == 1) { // sometimes we see "D:\workingfolder"          
                        // Drops a drive prefix such as "D:\", so "D:\w\f" becomes "w\f".
                        ze = new ZipEntry(fullname.substring(3));
                    }
						else
							ze = new ZipEntry(fullname);
                    }
                    else {
					    // user has said they do NOT want to keep the structure
					    logger.log("Adding '" + filename + "' without directory structure.");
					    ze = new ZipEntry(filename);
				    }
					
					// Set times on zipped files
				   ze.setTime(test.lastModified());
				   // an entry with this name is already in the zip
				   if (!outFiles.add(ze.getName())) {
					   // inf is closed in the finally below.
					   return ok;
				   }
				   //add the named entry to the file
					out.putNextEntry(ze);

					// File contents to go into the file
					if (inStream != null) {
						// Use the default mechanism of bytes/buffered stream
						int rc = 0;
						byte[] buffer = new byte[buffer_size];
						while ((rc = inStream.read(buffer, 0, buffer_size)) != -1) {
							out.write(buffer, 0, rc);
						}
						inStream.close();
					} else {
						// Convert the file from ebcdic to ascii
						// using a unicode char buffer
						char[] buffer = new char[buffer_size];
						int len;
						while ((len = inReader.read(buffer, 0, buffer_size)) != -1) {
							// Turn the chars back to ascii bytes: ISO-8859-1, which Cp037 maps onto one
							// to one, whatever the platform's own charset
					byte[] outstr = new String(buffer, 0, len).getBytes("ISO-8859-1");
							out.write(outstr, 0, outstr.length);
						}
						inReader.close();
					}
					out.closeEntry();
				}  // if(action)
				
				logger.log("", "added file " + fullname);
			}
				
			}
        } catch (Exception e) {
		ok = false;
		logger.log("Error: writing file (" + outFile.getName() + ") " + e.getMessage(), true);
        } finally {
			if (inf != null)
				inf.close();
        }
		return ok;
	}

	/**
	 * @param inFolder
	 *            folder to read files from
	 * @param action
	 *            True then do action False just check stuff is ok
	 * @param keepStructure
	 *            True then keep directory structure False then just store files
	 * @return false if an error stopped the files being added
	 */
	public boolean addFiles(File inFolder, boolean action, boolean keepStructure, boolean recursive, boolean convertEbcToAsc) {
		// Call the more comprehensive method
		return addFiles(inFolder, action, keepStructure, recursive, convertEbcToAsc, "");
	}
	
	/**
	 * Add a set of files into the zip file.
	 */
	public boolean addFiles(File inFolder, boolean action, boolean keepStructure, boolean recursive, boolean convertEbcToAsc, String section) {
		boolean ok = true;
        String fn="";

		try {
			if (!inFolder.exists() || !inFolder.isDirectory()) {
				logger.log("","failed to find directory " + inFolder.getPath());
			} else {
				File[] filelist = inFolder.listFiles();
			    if (filelist.length < 1) {
			        logger.log("no files found in directory " + inFolder.getPath());
				}
				
				for (int i = 0; i < filelist.length; i++) {
					// if we find console.log dont zip it up
					if (!filelist[i].getName().equalsIgnoreCase("console.log")) {
				    // Comparing against Filename keeps the zip from being added to itself when it
				    // sits in the folder being scanned.
				    fn = inFolder.getPath() + File.separator + filelist[i].getName();
					if (!fn.equals(Filename)) {
						File test = new File(fn);
						if (test.exists() && test.isFile()) {
							if (action) {  // true writes to the zip, false only checks the file
								// Catch fatal exceptions (i.e. ones coming from writing to the zip file);
								boolean isFatalError = false;
								FileInputStream inf = null;

								try {
									inf = new FileInputStream(fn);

									// Convert the file to Ascii
									BufferedInputStream inStream = null;
									InputStreamReader inReader = null;
								if (convertEbcToAsc) {
									try {
										logger.log("Attempting to convert file from ebcdic to ascii");
										// Attempt to use a different encoding - this may cause an exception
										inReader = new InputStreamReader(inf, "Cp037");
									} catch (Exception ex) {
										// Failed to use Cp037 so we use the default bufferedInputstream and bytes
										// ...and warn the user about it.
										logger.log("Cannot use Cp037 - Files will be added, but not " +
												"converted to ascii:" + ex);
										inStream = new BufferedInputStream(inf, buffer_size);
									}
								} else {
									// The user does not want to try to convert to ascii, so just do the default
									inStream = new BufferedInputStream(inf, buffer_size);
								}
						
									// Errors from here on are treated as zip file errors and are fatal
									isFatalError = true;
							
									// get the parameter 'section' to make sure we get the top level directories in
						    // the zipfile too (OTHER than 'our specified section'.)
						
						    ZipEntry ze = null;
						
									if (keepStructure) {
										if (section.length() > 0 ) { // if we were passed an non-blank section
									    // then we are adding files under the top dir 'section'... so keep any top dirs after that
									    // too. inFolder's path ends with the section, so the entry starts there,
									    // whatever the folders above it are called.
									    ze = new ZipEntry(fn.substring(inFolder.getPath().length() - section.length()));
									} else if (fn.indexOf(File.separator) == 0) {
											/*Remove any preceding back slashes from the path so
											a windows machine does not look for it from the root
											drive on zOS*/
											// We need to remove ALL '/'s from the path - so that on zOS the zipEntry
											// isn't seen as absolute - as zipfile are not stored as absolute
											String temp;
											for (temp = fn.substring(1); temp.indexOf(File.separator) == 0;temp = temp.substring(1)){};
							    ze = new ZipEntry(temp);
							    }
							    // See if the entry is a windows file, in case we are executing this from a 
							    // windows machine
							    else if (fn.indexOf(':') == 1) { // sometimes we see "D:\workingfolder"          
								// we found : in second spot so remove it and send the rest to zipentry
								ze = new ZipEntry(fn.substring(3));  
							    }
								else {
									// user has specified y to keepStructure
									ze = new ZipEntry(fn);
								}
						    
									} else {
									  // user has said they do NOT want to keep the structure
								    String filename = filelist[i].getName();
								    logger.log("Adding '" + filename + "' without directory structure.");
								    ze = new ZipEntry(filename);
									}
						
								// Set times on zipped files
								ze.setTime(test.lastModified());
								// an entry with this name is already in the zip
								if (!outFiles.add(ze.getName())) {
									// The duplicate is skipped; inf is closed in the finally below.
									continue;
								}
								    //add the named entry to the file
									out.putNextEntry(ze);
									isFatalError = false;
								
									// File contents to go into the file
									if (inStream != null) {
										// Use the default mechanism of bytes/buffered stream
										int rc = 0;
										byte[] buffer = new byte[buffer_size];
										while ((rc = inStream.read(buffer, 0, buffer_size)) != -1) {
											// only the write to the zip file is fatal
											isFatalError = true;
											out.write(buffer, 0, rc);
											isFatalError = false;
										}
										inStream.close();
									} else {
										// Convert the file from ebcdic to ascii
										// using a unicode char buffer
										char[] buffer = new char[buffer_size];
										int len;
										while ((len = inReader.read(buffer, 0, buffer_size)) != -1) {
											// Turn the chars back to ascii bytes, as in addFile
									byte[] outstr = new String(buffer, 0, len).getBytes("ISO-8859-1");
											// only the write to the zip file is fatal
											isFatalError = true;
											out.write(outstr, 0, outstr.length);
											isFatalError = false;
									
										}
										inReader.close();
									}
									isFatalError = true;
									out.closeEntry();
									isFatalError = false;
								} catch (Exception ex) {
									// Find out if there's a problem
									logger.log("Error including file " + fn + ", " + ex.getMessage());
									if (isFatalError) {
										throw ex;
									}
									// There was a problem reading the input file, but we should
									// ...attempt to continue processing
									logger.log("ERROR: Cannot read from file " + fn + " due to an exception:", true);
									logger.log("  " + ex.getMessage(), true);
								} finally {
									if (inf != null)
										inf.close();
								}
							}
								// This is logged even when reading failed or action is false.
								logger.log("", "added file " + fn);
							} else {
							if (test.isFile()){
								logger.log("", "failed to find file " + fn);
							}else if (test.isDirectory() && recursive){ 
							    // Not a file, so try as a directory
							    logger.log("ZipFile", fn + " is a directory, attempting to add files from within");
							    if (section.length() > 0 ) { // if user has supplied a specific position
							    	// to start zipping from (i.e. /data)
								    // then send that name through so we skip the /opt/data bit             
							    	ok = addFiles(test, action, keepStructure, recursive, convertEbcToAsc, fn.substring(inFolder.getPath().length() - section.length())) && ok;
							    }
							    else {
							    	// Add the files in this directory
                    ok = addFiles(test, action, keepStructure, recursive, convertEbcToAsc) && ok;
							    }
							}
								}
						}
					}
				}

			}
		} catch (Exception e) {
			ok = false;
                String msg = "Error: adding file (" + fn + ") " + e.getMessage();
				logger.log(msg);
		}

		return ok;
	}

	/**
	 * Close the zip file
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {

		//close the created zip file

		out.flush();
		out.close();
        outf.close();
	}

    
}
