/*
 * Immutable holder for the four parts of an issue report mail; IntentUtils.sendMail puts the
 * address in a one-item recipient array and joins body and additional text with a newline, as
 * ReportsTest checks.
 */
package com.bralavan.usefulthings.issuereporter;

/**
 * The address, subject, body and additional text of an issue report mail.
 */
public class ReportMail {

    private final String email;
    private final String subject;
    private final String body;
    private final String additional;

    public ReportMail(String email, String subject, String body, String additional) {
        this.email = email;
        this.subject = subject;
        this.body = body;
        this.additional = additional;
    }

    public String getEmail() {
        return email;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getAdditional() {
        return additional;
    }
}
