package com.artifex.a;

/**
 * Stand-in for the MuPDF viewer fork's page event callback (the fork is served by no registry;
 * its real names are unknown, the obfuscated ones the app calls are kept). MuPDFFragment calls
 * b(..) when the page is tapped: x, y are the view point, the last two the point on the page.
 */
public interface a_2 {

    void b(int page, float x, float y, float width, float height);

    void a(int page, float x, float y, float width, float height);

    void c(int page, float x, float y, float width, float height);

    void a(String error);

    void a(int page);
}
