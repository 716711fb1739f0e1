/*
 * Static helpers that take an XSLFShapeContainer as an explicit first argument and forward each
 * call to the container's method of the same name, returning its result typed as the matching
 * generic slideshow shape interface.
 */
package org.apache.poi.xslf.usermodel;

import org.apache.poi.sl.usermodel.AutoShape;
import org.apache.poi.sl.usermodel.ConnectorShape;
import org.apache.poi.sl.usermodel.FreeformShape;
import org.apache.poi.sl.usermodel.GroupShape;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.PictureShape;
import org.apache.poi.sl.usermodel.TextBox;

// Static bridges for the default methods of XSLFShapeContainer, delegating to the container.
public final class XSLFShapeContainer$_CC {
    /**
     * The helper adds no checks of its own, so a null container throws NullPointerException on the
     * call.
     */
    public static AutoShape<XSLFShape, XSLFTextParagraph> $default$createAutoShape(XSLFShapeContainer container) {
        return container.createAutoShape();
    }

    public static ConnectorShape<XSLFShape, XSLFTextParagraph> $default$createConnector(XSLFShapeContainer container) {
        return container.createConnector();
    }

    public static FreeformShape<XSLFShape, XSLFTextParagraph> $default$createFreeform(XSLFShapeContainer container) {
        return container.createFreeform();
    }

    public static GroupShape<XSLFShape,XSLFTextParagraph> $default$createGroup(XSLFShapeContainer container) {
        return container.createGroup();
    }

    /**
     * This is the one helper with an extra argument; the picture data passes through unchanged, so
     * the container's createPicture alone decides how a null value is handled.
     */
    public static PictureShape<XSLFShape, XSLFTextParagraph> $default$createPicture(XSLFShapeContainer container, PictureData pictureData) {
        return container.createPicture(pictureData);
    }

    public static TextBox<XSLFShape, XSLFTextParagraph> $default$createTextBox(XSLFShapeContainer container) {
        return container.createTextBox();
    }
}
