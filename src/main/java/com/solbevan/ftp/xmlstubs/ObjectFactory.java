package com.solbevan.ftp.xmlstubs;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory for the schema derived classes in this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace means the document's root must be an unqualified bulk-upload element to
     * unmarshal.
     */
    private final static QName _BulkUpload_QNAME = new QName("", "bulk-upload");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.solbevan.ftp.xmlstubs
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link HostType }
     * 
     */
    public HostType createHostType() {
        return new HostType();
    }

    /**
     * Create an instance of {@link BulkUploadType }
     * 
     */
    public BulkUploadType createBulkUploadType() {
        return new BulkUploadType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BulkUploadType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "bulk-upload")
    public JAXBElement<BulkUploadType> createBulkUpload(BulkUploadType value) {
        // A null scope makes this a global element declaration. This is the wrapper that unmarshal
        // returns and BulkUpload casts.
        return new JAXBElement<BulkUploadType>(_BulkUpload_QNAME, BulkUploadType.class, null, value);
    }

}
