/*
 * Walks every MimeType from _323 to zip in declaration order and checks each extension is a dot
 * plus its name without underscores.
 */
package com.talvivan.lib.metadata;

import static org.junit.Assert.assertEquals;

import java.util.EnumSet;

import org.junit.Test;

public class MimeTypeTest {

    /** A content type's extension, used to name its files, is a dot and the type's name (".jpeg", ".c"). */
    @Test
    public void contentTypeExtensionsAreTheirNames() {
        for (MimeType type : EnumSet.range(MimeType._323, MimeType.zip)) {
            // Java reserves class, hence clazz; hash expects no extension.
            String name = type == MimeType.clazz ? "class" : type.name().replace("_", "");
            assertEquals(type == MimeType.hash ? "" : "." + name, type.getExtension());
        }
    }
}
