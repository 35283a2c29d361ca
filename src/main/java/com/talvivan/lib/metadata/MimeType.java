/*
 * Maps each constant to a MIME type string and a file extension with a leading dot, both fixed by
 * the constructor, and lets a constant travel in an Android Parcel as its ordinal. The nine
 * uppercase constants at the top overlap the lowercase list after them. PDF and pdf, HTML and
 * html, GIF and gif, and TXT and txt carry equal strings but stay distinct constants, so == and
 * switch treat them as different. Many constants also share one MIME string, such as
 * application/octet-stream on bin, exe, dms, lha, lzh and clazz, so a MIME string does not pick
 * out a single constant.
 */
package com.talvivan.lib.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Constant order is part of the Parcel format: writeToParcel stores ordinal() and CREATOR indexes
 * values() with it, so inserting, removing or reordering constants makes a Parcel written before
 * the change decode to a different constant.
 */
public enum MimeType implements Parcelable {
    XML("text/xml", ".xml"),
    TXT("text/plain", ".txt"),
    PDF("application/pdf", ".pdf"),
    HTML("text/html", ".html"),
    PNG("image/png", ".png"),
    /**
     * JPG carries image/jpg while the lowercase jpg further down carries image/jpeg, so
     * getMimeType returns different strings for the two even though both use the .jpg extension.
     */
    JPG("image/jpg", ".jpg"),
    GIF("image/gif", ".gif"),
    /**
     * RDF carries text/rtf with the .rtf extension, while the lowercase rtf constant carries
     * application/rtf.
     */
    RDF("text/rtf", ".rtf"),
    /**
     * OTHER has an empty extension, so appending getExtension() to a base name leaves the name
     * unchanged, and its MIME string is the bare word file rather than a type/subtype pair.
     */
    OTHER("file", ""),

    // Mime Types Content Types

    _323("text/h323", ".323"),
    acx("application/internet-property-stream", ".acx"),
    ai("application/postscript", ".ai"),
    aif("audio/x-aiff", ".aif"),
    aifc("audio/x-aiff", ".aifc"),
    aiff("audio/x-aiff", ".aiff"),
    asf("video/x-ms-asf", ".asf"),
    asr("video/x-ms-asf", ".asr"),
    asx("video/x-ms-asf", ".asx"),
    au("audio/basic", ".au"),
    avi("video/x-msvideo", ".avi"),
    axs("application/olescript", ".axs"),
    bas("text/plain", ".bas"),
    bcpio("application/x-bcpio", ".bcpio"),
    bin("application/octet-stream", ".bin"),
    bmp("image/bmp", ".bmp"),
    c("text/plain", ".c"),
    cat("application/vnd.ms-pkiseccat", ".cat"),
    cdf("application/x-cdf", ".cdf"),
    cer("application/x-x509-ca-cert", ".cer"),
    /**
     * The constant clazz maps to the .class extension, so here getTypeName() returns "clazz" while
     * the extension text is ".class"; for most constants the name equals the extension without its
     * dot.
     */
    clazz("application/octet-stream", ".class"),
    clp("application/x-msclip", ".clp"),
    cmx("image/x-cmx", ".cmx"),
    cod("image/cis-cod", ".cod"),
    cpio("application/x-cpio", ".cpio"),
    crd("application/x-mscardfile", ".crd"),
    crl("application/pkix-crl", ".crl"),
    crt("application/x-x509-ca-cert", ".crt"),
    csh("application/x-csh", ".csh"),
    css("text/css", ".css"),
    dcr("application/x-director", ".dcr"),
    der("application/x-x509-ca-cert", ".der"),
    dir("application/x-director", ".dir"),
    dll("application/x-msdownload", ".dll"),
    dms("application/octet-stream", ".dms"),
    doc("application/msword", ".doc"),
    dot("application/msword", ".dot"),
    dvi("application/x-dvi", ".dvi"),
    dxr("application/x-director", ".dxr"),
    eps("application/postscript", ".eps"),
    etx("text/x-setext", ".etx"),
    evy("application/envoy", ".evy"),
    exe("application/octet-stream", ".exe"),
    fif("application/fractals", ".fif"),
    flr("x-world/x-vrml", ".flr"),
    gif("image/gif", ".gif"),
    gtar("application/x-gtar", ".gtar"),
    gz("application/x-gzip", ".gz"),
    h("text/plain", ".h"),
    hash("text/plain", ""),
    hdf("application/x-hdf", ".hdf"),
    hlp("application/winhlp", ".hlp"),
    hqx("application/mac-binhex40", ".hqx"),
    hta("application/hta", ".hta"),
    htc("text/x-component", ".htc"),
    htm("text/html", ".htm"),
    html("text/html", ".html"),
    htt("text/webviewhtml", ".htt"),
    ico("image/x-icon", ".ico"),
    ief("image/ief", ".ief"),
    iii("application/x-iphone", ".iii"),
    ins("application/x-internet-signup", ".ins"),
    isp("application/x-internet-signup", ".isp"),
    jfif("image/pipeg", ".jfif"),
    jpe("image/jpeg", ".jpe"),
    jpeg("image/jpeg", ".jpeg"),
    jpg("image/jpeg", ".jpg"),
    js("application/x-javascript", ".js"),
    latex("application/x-latex", ".latex"),
    lha("application/octet-stream", ".lha"),
    lsf("video/x-la-asf", ".lsf"),
    lsx("video/x-la-asf", ".lsx"),
    lzh("application/octet-stream", ".lzh"),
    m13("application/x-msmediaview", ".m13"),
    m14("application/x-msmediaview", ".m14"),
    m3u("audio/x-mpegurl", ".m3u"),
    man("application/x-troff-man", ".man"),
    mdb("application/x-msaccess", ".mdb"),
    me("application/x-troff-me", ".me"),
    mht("message/rfc822", ".mht"),
    mhtml("message/rfc822", ".mhtml"),
    mid("audio/mid", ".mid"),
    mny("application/x-msmoney", ".mny"),
    mov("video/quicktime", ".mov"),
    movie("video/x-sgi-movie", ".movie"),
    mp2("video/mpeg", ".mp2"),
    mp3("audio/mpeg", ".mp3"),
    mpa("video/mpeg", ".mpa"),
    mpe("video/mpeg", ".mpe"),
    mpeg("video/mpeg", ".mpeg"),
    mpg("video/mpeg", ".mpg"),
    mpp("application/vnd.ms-project", ".mpp"),
    mpv2("video/mpeg", ".mpv2"),
    ms("application/x-troff-ms", ".ms"),
    mvb("application/x-msmediaview", ".mvb"),
    nws("message/rfc822", ".nws"),
    oda("application/oda", ".oda"),
    p10("application/pkcs10", ".p10"),
    p12("application/x-pkcs12", ".p12"),
    p7b("application/x-pkcs7-certificates", ".p7b"),
    p7c("application/x-pkcs7-mime", ".p7c"),
    p7m("application/x-pkcs7-mime", ".p7m"),
    p7r("application/x-pkcs7-certreqresp", ".p7r"),
    p7s("application/x-pkcs7-signature", ".p7s"),
    pbm("image/x-portable-bitmap", ".pbm"),
    pdf("application/pdf", ".pdf"),
    pfx("application/x-pkcs12", ".pfx"),
    pgm("image/x-portable-graymap", ".pgm"),
    pko("application/ynd.ms-pkipko", ".pko"),
    pma("application/x-perfmon", ".pma"),
    pmc("application/x-perfmon", ".pmc"),
    pml("application/x-perfmon", ".pml"),
    pmr("application/x-perfmon", ".pmr"),
    pmw("application/x-perfmon", ".pmw"),
    pnm("image/x-portable-anymap", ".pnm"),
    pot("application/vnd.ms-powerpoint", ".pot"),
    ppm("image/x-portable-pixmap", ".ppm"),
    pps("application/vnd.ms-powerpoint", ".pps"),
    ppt("application/vnd.ms-powerpoint", ".ppt"),
    prf("application/pics-rules", ".prf"),
    ps("application/postscript", ".ps"),
    pub("application/x-mspublisher", ".pub"),
    qt("video/quicktime", ".qt"),
    ra("audio/x-pn-realaudio", ".ra"),
    ram("audio/x-pn-realaudio", ".ram"),
    ras("image/x-cmu-raster", ".ras"),
    rgb("image/x-rgb", ".rgb"),
    rmi("audio/mid", ".rmi"),
    roff("application/x-troff", ".roff"),
    rtf("application/rtf", ".rtf"),
    rtx("text/richtext", ".rtx"),
    scd("application/x-msschedule", ".scd"),
    sct("text/scriptlet", ".sct"),
    setpay("application/set-payment-initiation", ".setpay"),
    setreg("application/set-registration-initiation", ".setreg"),
    sh("application/x-sh", ".sh"),
    shar("application/x-shar", ".shar"),
    sit("application/x-stuffit", ".sit"),
    snd("audio/basic", ".snd"),
    spc("application/x-pkcs7-certificates", ".spc"),
    spl("application/futuresplash", ".spl"),
    src("application/x-wais-source", ".src"),
    sst("application/vnd.ms-pkicertstore", ".sst"),
    stl("application/vnd.ms-pkistl", ".stl"),
    stm("text/html", ".stm"),
    svg("image/svg+xml", ".svg"),
    sv4cpio("application/x-sv4cpio", ".sv4cpio"),
    sv4crc("application/x-sv4crc", ".sv4crc"),
    swf("application/x-shockwave-flash", ".swf"),
    t("application/x-troff", ".t"),
    tar("application/x-tar", ".tar"),
    tcl("application/x-tcl", ".tcl"),
    tex("application/x-tex", ".tex"),
    texi("application/x-texinfo", ".texi"),
    texinfo("application/x-texinfo", ".texinfo"),
    tgz("application/x-compressed", ".tgz"),
    tif("image/tiff", ".tif"),
    tiff("image/tiff", ".tiff"),
    tr("application/x-troff", ".tr"),
    trm("application/x-msterminal", ".trm"),
    tsv("text/tab-separated-values", ".tsv"),
    txt("text/plain", ".txt"),
    uls("text/iuls", ".uls"),
    ustar("application/x-ustar", ".ustar"),
    vcf("text/x-vcard", ".vcf"),
    vrml("x-world/x-vrml", ".vrml"),
    wav("audio/x-wav", ".wav"),
    wcm("application/vnd.ms-works", ".wcm"),
    wdb("application/vnd.ms-works", ".wdb"),
    wks("application/vnd.ms-works", ".wks"),
    wmf("application/x-msmetafile", ".wmf"),
    wps("application/vnd.ms-works", ".wps"),
    wri("application/x-mswrite", ".wri"),
    wrl("x-world/x-vrml", ".wrl"),
    wrz("x-world/x-vrml", ".wrz"),
    xaf("x-world/x-vrml", ".xaf"),
    xbm("image/x-xbitmap", ".xbm"),
    xla("application/vnd.ms-excel", ".xla"),
    xlc("application/vnd.ms-excel", ".xlc"),
    xlm("application/vnd.ms-excel", ".xlm"),
    xls("application/vnd.ms-excel", ".xls"),
    xlt("application/vnd.ms-excel", ".xlt"),
    xlw("application/vnd.ms-excel", ".xlw"),
    xof("x-world/x-vrml", ".xof"),
    xpm("image/x-xpixmap", ".xpm"),
    xwd("image/x-xwindowdump", ".xwd"),
    z("application/x-compress", ".z"),
    zip("application/zip", ".zip");


    /**
     * Both fields are set once by the constructor and have no setter, so each constant's strings
     * stay as declared for the life of the process.
     */
    private String mimeType;
    private String extension;

    MimeType(String mimeType, String extension) {
        this.mimeType = mimeType;
        this.extension = extension;
    }

    /**
     * Returns the declared constant name, not the MIME string: XML gives "XML", pdf gives "pdf"
     * and _323 gives "_323".
     */
    public String getTypeName(){
        return this.name();
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The extension includes the leading dot, for example ".tar" for tar, so it can be appended
     * straight to a base name; it is empty for OTHER and hash.
     */
    public String getExtension() {
        return extension;
    }

    /**
     * The Android Parcel machinery rebuilds a MimeType through this factory, and it must stay a
     * public static final field named CREATOR for that lookup to work.
     */
    public static final Creator<MimeType> CREATOR = new Creator<MimeType>() {
        @Override
        public MimeType createFromParcel(Parcel in) {
            // Indexes values() with the ordinal that writeToParcel wrote, so 0 yields XML and 4
            // yields PNG. An int outside 0 to values().length - 1 throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public MimeType[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills when it
            // reads a typed array.
            return new MimeType[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no CONTENTS_FILE_DESCRIPTOR flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, not mimeType or extension, because the reader gets both
        // back from the constant it recovers. The flags argument is ignored.
        dest.writeInt(this.ordinal());
    }
}
