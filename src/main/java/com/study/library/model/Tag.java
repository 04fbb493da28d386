package com.study.library.model;

/**
 * The tags object of a teacher; it holds the real-name certificate.
 */
public class Tag {

    private Certificate certificate;

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }
}
