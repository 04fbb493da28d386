/*
 * States of a certificate request; Certificate treats unmatched strings as FAILED.
 */
package com.study.library.model;

public enum CertificateStatus {
    IN_PROCESSING,
    SUCCESS,
    FAILED
}
