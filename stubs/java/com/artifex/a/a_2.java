/*
 * Stand-in: the MuPDF viewer fork's page event callback (the fork is served by no registry; its
 * real names are unknown, so the obfuscated ones the app calls are kept).
 */
package com.artifex.a;

/**
 * Page events. MuPDFFragment calls b(..) when the page is tapped: x, y are the view point, the
 * last two the point on the page.
 */
public interface a_2 {

    void b(int page, float x, float y, float width, float height);

    void a(int page, float x, float y, float width, float height);

    void c(int page, float x, float y, float width, float height);

    void a(String error);

    void a(int page);
}
