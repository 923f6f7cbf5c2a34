package com.solbevan.ftp;

import com.solbevan.ftp.xmlstubs.BulkUploadType;
import com.solbevan.ftp.xmlstubs.HostType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Parses a supplied XML file and uploads files to a given server and source directory.  A source directory is mapped to
 * an FTP directory of the same name.  All the files contained in and below a source directory are uploaded to 
 * establish an exact mapping of source directory to target directory. 
 * <br>
 * The BulkUpload uses an XML file for creating the required artifacts. This XML file gets unmarshaled into the
 * contents of the BulkUpload.
 *
 */
public class BulkUpload {

    /**
     * A relative name is resolved against the process working directory. main replaces this
     * default only when a first argument is given.
     */
    private String xmlFile = "BulkUpload.xml";
    /**
     * Nothing ever clears this flag. Once it is set, every remaining entry is skipped, including
     * those of later hosts in the same run.
     */
    private boolean abort;

    /**
     * returns flag indicating whether a fatal error has occurred during the upload
     * 
     * @return - false, unless a fatal error has occurred during the upload 
     */
    public boolean isAbort() {
        return abort;
    }

    /**
     * sets flag to indicate whether a fatal error has occurred during the upload
     * 
     * @param abort  flag indicating the Abort status
     */
    public void setAbort(boolean abort) {
        this.abort = abort;
    }

    /**
     * returns name or fully qualified path name of XML file used for the BulkProcess.
     * 
     * @return value of xmlFile
     */
    public String getXmlFile() {
        return xmlFile;
    }

    /**
     * sets name or fully qualified path name of XML file used for the BulkProcess
     * 
     * @param xmlFile    xmlFile name
     */
    public void setXmlFile(String xmlFile) {
        this.xmlFile = xmlFile;
    }

    /**
     * maps a source filesystem directory to an FTP target, creating it if it doesn't exist and makes it the working 
     * directory.
     *  
     * @param ftpClient instance of FTPClient to be used as the source for the upload
     * @param file      the directory to be mapped to the FTP working directory
     * @return          true => FTP working directory is set to the supplied (possibly newly created) directory
     *                  false => FTP working directory remains unchanged
     * @throws IOException
     */
    private boolean changeDirectory(FTPClient ftpClient, File file) throws IOException {
        // Try to create the directory - it doesn't matter if the call fails
        // as this may already be a pre-existing directory
        if (ftpClient.makeDirectory(file.getName())) {
            System.out.println(new StringBuilder("Created target directory ")
                .append(ftpClient.printWorkingDirectory()).toString());
        }

        // Whether makeDirectory succeeded is ignored; only this change decides success. The name
        // is relative, so it resolves under whatever the server's current working directory is.
        boolean changed = ftpClient.changeWorkingDirectory(file.getName()); // boolean return value must be handled
        if(!changed){
            System.out.println(new StringBuilder("Could not change target directory to ")
                    .append(ftpClient.printWorkingDirectory()).append("/").append(file.getName()).toString());
        }

        return changed;
    }

    /**
     * upload all the files in the supplied directory, recursively uploading its subdirectories.
     * 
     * @param ftpClient instance of FTPClient to be used as the source for the upload
     * @param directory the source directory, all files found in this directory and below will be uploaded to the server
     * @throws IOException
     * @throws FileNotFoundException
     */
    private void upload(FTPClient ftpClient, File directory) throws IOException {

        // If the source is not a directory, nothing is uploaded for that host and no exception is
        // raised.
        if (directory.isDirectory()) {

            // Get the list of files in this directory and process it
            File[] files = directory.listFiles();
            // listFiles gives null rather than throwing when the directory cannot be listed.
            // Entries come back in no guaranteed order.
            if (files == null) {
                // The directory cannot be read, so there is nothing in it to upload
                System.out.println(new StringBuilder(directory.getName()).append(" could not be read").toString());
                return;
            }
            for (File file : files) {
                // The flag is checked per entry. After an abort, the remaining siblings are
                // skipped, and so are the entries left in each enclosing directory.
                if (!isAbort()) {
                    if (file.isDirectory()) {
                        // Directory encountered, create it on the server and make it the target
                        // directory then process
                        if (changeDirectory(ftpClient, file)) {
                            upload(ftpClient, file);
                            // Later siblings are stored and created by relative name, so the
                            // server must be back in the parent first. Otherwise they would land
                            // inside this subdirectory, which is why failure here aborts.
                            if (!ftpClient.changeToParentDirectory()) {
                                System.out.println(
                                        new StringBuilder("Could not change back to parent directory of ")
                                                .append(ftpClient.printWorkingDirectory()).toString());
                                setAbort(true);
                            }
                        }
                    } else if (file.isFile()) {
                        // Store the file to the target directory
                        FileInputStream fis = new FileInputStream(file);
                        boolean stored;
                        try {
                            // A false result is only logged; the loop carries on with the next
                            // entry. Entries that are neither file nor directory are skipped
                            // silently.
                            stored = ftpClient.storeFile(file.getName(), fis);
                            if (stored) {
                                System.out.println(new StringBuilder("Uploaded ")
                                    .append(ftpClient.printWorkingDirectory()).append("/").append(file.getName())
                                    .toString());
                            } else {
                                System.out.println(new StringBuilder("Could not upload ")
                                    .append(ftpClient.printWorkingDirectory()).append("/").append(file.getName())
                                    .toString());
                            } 
                        } finally {
                            // The finally block closes the stream even when storeFile throws.
                            fis.close();
                        }                       
                    }
                }
            }
        } else {
            System.out.println(new StringBuilder(directory.getName()).append(" is not a directory").toString());
        }
    }

    /**
     * controls the process of getting each of the directories uploaded.
     *  
     */
    public void upload() {
        // Starts as null so the finally block can tell whether the XML file was ever opened.
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(getXmlFile());
    
            // Unmarshal the XML file using JAXB to give us the properties for each host to be uploaded
            JAXBContext jaxbContext = JAXBContext.newInstance("com.solbevan.ftp.xmlstubs");
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // BulkUploadType has no root-element annotation, so the root comes back wrapped via
            // ObjectFactory's bulk-upload declaration. A different root element makes this cast
            // throw.
            JAXBElement<?> je = (JAXBElement<?>) unmarshaller.unmarshal(fileInputStream);
            BulkUploadType bulkUpload = (BulkUploadType) je.getValue();
    
            // Loop around each host to be uploaded
            Iterator<HostType> it = bulkUpload.getHost().iterator();
            // Hosts are handled one after another. An IOException with one host is caught inside
            // the loop, so the next host is still tried.
            while (it.hasNext()) {
                HostType host = it.next();
    
                // Create an instance of FTPClient for connecting to the host
                FTPClient ftpClient = new FTPClient();
                try {
                    ftpClient.connect(host.getName());
                    // connect can return while the server's greeting is a refusal, so the reply
                    // code must be checked.
                    if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                        // Successfully connected, now login to the host
                        System.out.println(new StringBuilder("Connected to ").append(host.getName()).toString());
                        if (ftpClient.login(host.getUser(), host.getPassword())) {
                            // Connected and logged in, upload the file(s)
                            System.out.println("Login successful");
                            
                            //sets transfer mode to Binary
                            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                            // Files directly in the source land in the login's initial directory.
                            // Only subdirectories are created on the server.
                            upload(ftpClient, new File(host.getSource()));  
                        } else {
                            // Unable to log in
                            System.out.println(new StringBuilder("Could not log in to ").append(host.getName())
                                .toString());
                        }
                        // Logout runs after a failed login too. The disconnect in the finally
                        // block closes the socket.
                        ftpClient.logout();
                        System.out.println("Logged out");
                    } else {
                        // Connection refused
                        System.out.println(new StringBuilder(String.valueOf(host.getName()))
                                .append(" refused connection").toString());
                        ftpClient.disconnect();
                    }
                } catch (IOException ioe) {
                    // Trouble communicating with the host
                    System.out.println(new StringBuilder("Problems communicating with ").append(host.getName())
                        .toString());
                } finally {
                    // Checks if the connection is still open and closes if necessary
                    if (ftpClient.isConnected()) {
                        try {
                            ftpClient.disconnect();
                        } catch (IOException ex) {
                            // Empty on purpose
                            // Low-level exception with TCP/IP and it's being closed anyway, it's not a worry
                        }
                    }
                }
    
                System.out.println(); // Extra blank line to make it look neater
            }
        } catch (JAXBException je) {
            // Tried to read the supplied XML file but it hasn't been formatted properly
            System.out.println(new StringBuilder(String.valueOf(getXmlFile())).append(" is not formatted properly")
                .toString());
        } catch (FileNotFoundException fnfe) {
            // Tried to read the supplied XML file but it might not exist or can't be opened
            System.out.println(new StringBuilder(String.valueOf(getXmlFile())).append(" could not be found")
                .toString());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // Empty on purpose
                    // Low-level exception and it's being closed anyway, it's not a worry
                }
            }
        }
    }

    /**
     * 
     * main entry point 
     * 
     * @param args mainly the xmlFile name
     */
    public static void main(String[] args) {
        BulkUpload bulkUpload = new BulkUpload();

        if (args.length > 0) {
            // If an XML file was given at the command-line as an argument, it overrides the default
            bulkUpload.setXmlFile(args[0]);
        }

        bulkUpload.upload();
    }
}
