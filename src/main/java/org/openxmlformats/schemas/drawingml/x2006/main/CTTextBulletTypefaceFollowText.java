package org.openxmlformats.schemas.drawingml.x2006.main;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * XML-Bean interface for the "http://schemas.openxmlformats.org/drawingml/2006/main" element type
 *
 */
public interface CTTextBulletTypefaceFollowText extends org.apache.xmlbeans.XmlObject {

    /**
     * Schema type of CTTextBulletTypefaceFollowText.
     */
    SchemaType type = (SchemaType) XmlBeans
            .typeSystemForClassLoader(
                    CTTextBulletTypefaceFollowText.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sD023D6490046BA0250A839A9AD24C443")
            .resolveHandle("cttextbullettypefacefollowtextd07ftype");

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    final class Factory {
        /**
         * Held softly so the garbage collector may reclaim the loader under memory pressure.
         * getTypeLoader rebuilds it on the next call. The field is not volatile, so it must only
         * be touched inside the synchronized getTypeLoader.
         */
        private static SoftReference<SchemaTypeLoader> typeLoader;

        /**
         * Synchronized, so every read and write of typeLoader happens under the Factory class
         * lock. Two threads calling at once cannot both build a loader and overwrite each other's
         * reference.
         */
        private static synchronized SchemaTypeLoader getTypeLoader() {
            // Null on the very first call, and also later once the collector has cleared the soft
            // reference. Both cases fall through to rebuilding the loader.
            SchemaTypeLoader loader = null == typeLoader ? null : typeLoader.get();
            if (null == loader) {
                // Uses the class loader that defined this interface, the same one the type field
                // was resolved through. Schema types found by this loader therefore match that
                // type.
                loader = XmlBeans.typeLoaderForClassLoader(
                        CTTextBulletTypefaceFollowText.class.getClassLoader());
                // A new SoftReference wraps the fresh loader on every rebuild. The local variable
                // keeps the loader strongly reachable until this method returns.
                typeLoader = new SoftReference<>(loader);
            }
            // Returns the local variable rather than calling typeLoader.get() again. The referent
            // could be cleared between the store above and this return, while the local strong
            // reference guarantees a non-null loader for the caller.
            return loader;
        }

        /**
         * Private so the Factory is never instantiated; all access goes through its static
         * methods.
         */
        private Factory() {
        } // No instance of this class allowed

        /**
         * @return a new empty instance of CTTextBulletTypefaceFollowText
         */
        public static CTTextBulletTypefaceFollowText newInstance() {
            // Passing null options means defaults are used. The cast relies on the loader creating
            // an instance of type, the schema type declared on this interface.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .newInstance(type, null);
        }

        /**
         * @param options the the XmlOptions object
         * @return a new empty instance of CTTextBulletTypefaceFollowText
         */
        public static CTTextBulletTypefaceFollowText newInstance(
                XmlOptions options) {
            // Same as the no-argument form, but the caller's options control how the empty
            // instance is created.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .newInstance(type, options);
        }

        /**
         * @param xmlAsString
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a String containing XML object data
         * @throws XmlException if string does not contain valid XML or does not match the type of the target type
         */
        public static CTTextBulletTypefaceFollowText parse(
                String xmlAsString) throws XmlException {
            // The string is parsed with type as the expected document type. Content that is not
            // well-formed or does not match type raises XmlException instead of returning an
            // object.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(xmlAsString, type, null);
        }

        /**
         * @param xmlAsString
         * @param options     the the XmlOptions object
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a String containing XML object data
         * @throws XmlException if string does not contain valid XML or does not match the type of the target type
         */
        public static CTTextBulletTypefaceFollowText parse(
                String xmlAsString, XmlOptions options) throws XmlException {
            // Same as the string form, with caller options applied to parsing.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(xmlAsString, type, options);
        }

        /**
         * @param file
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText File containing XML object data
         * @throws XmlException if file's contents does not contain valid XML or does not match the type of the target type
         * @throws IOException  if file could not be read
         */
        public static CTTextBulletTypefaceFollowText parse(File file)
                throws XmlException, IOException {
            // Reads the whole file through the loader. A read failure surfaces as IOException, and
            // content that does not match type surfaces as XmlException.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(file, type, null);
        }

        /**
         * @param file
         * @param options the the XmlOptions object
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText File containing XML object data
         * @throws XmlException if file's contents does not contain valid XML or does not match the type of the target type
         * @throws IOException  if file could not be read
         */
        public static CTTextBulletTypefaceFollowText parse(
                File file, XmlOptions options)
                throws XmlException, IOException {
            // Same as the File form, with caller options applied.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(file, type, options);
        }

        /**
         * @param u
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText An URL pointing to XML object data
         * @throws XmlException if URL's contents does not contain valid XML or does not match the type of the target type
         * @throws IOException  if URL could not be read
         */
        public static CTTextBulletTypefaceFollowText parse(URL u)
                throws XmlException, IOException {
            // The URL's content is fetched and parsed against type. Fetch failures surface as
            // IOException.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(u, type, null);
        }

        /**
         * @param u
         * @param options the the XmlOptions object
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText An URL pointing to XML object data
         * @throws XmlException if URL's contents does not contain valid XML or does not match the type of the target type
         * @throws IOException  if URL could not be read
         */
        public static CTTextBulletTypefaceFollowText parse(
                URL u, XmlOptions options) throws XmlException, IOException {
            // Same as the URL form, with caller options applied.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(u, type, options);
        }

        /**
         * @param is
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText InputStream containing XML object data
         * @throws XmlException if InputStream's contents does not contain valid XML or does not match the type of the target type
         * @throws IOException  if InputStream could not be read
         */
        public static CTTextBulletTypefaceFollowText parse(
                java.io.InputStream is) throws XmlException, IOException {
            // Parses bytes from the stream against type. Read failures surface as IOException.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(is, type, null);
        }

        /**
         * @param is
         * @param options the the XmlOptions object
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText InputStream containing XML object data
         * @throws XmlException if InputStream's contents does not contain valid XML or does not match the type of the target type
         * @throws IOException  if InputStream could not be read
         */
        public static CTTextBulletTypefaceFollowText parse(
                java.io.InputStream is, XmlOptions options)
                throws XmlException, IOException {
            // Same as the InputStream form, with caller options applied.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(is, type, options);
        }

        /**
         * @param r
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a Reader containing XML object data
         * @throws XmlException if Reader's contents does not contain valid XML or does not match the type of the target type
         * @throws IOException  if Reader could not be read
         */
        public static CTTextBulletTypefaceFollowText parse(
                java.io.Reader r) throws XmlException, IOException {
            // Parses characters from the reader against type. Read failures surface as
            // IOException.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(r, type, null);
        }

        /**
         * @param r
         * @param options the the XmlOptions object
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a Reader containing XML object data
         * @throws XmlException if Reader's contents does not contain valid XML or does not match the type of the target type
         * @throws IOException  if Reader could not be read
         */
        public static CTTextBulletTypefaceFollowText parse(
                java.io.Reader r, XmlOptions options)
                throws XmlException, IOException {
            // Same as the Reader form, with caller options applied.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(r, type, options);
        }

        /**
         * @param sr
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a XMLStreamReader containing XML object data
         * @throws XmlException if XMLStreamReader's contents does not contain valid XML or does not match the type of the target type
         */
        public static CTTextBulletTypefaceFollowText parse(
                XMLStreamReader sr) throws XmlException {
            // Parses from a StAX reader, so no IOException is declared. Mismatches with type
            // surface as XmlException.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(sr, type, null);
        }

        /**
         * @param sr
         * @param options the the XmlOptions object
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a XMLStreamReader containing XML object data
         * @throws XmlException if XMLStreamReader's contents does not contain valid XML or does not match the type of the target type
         */
        public static CTTextBulletTypefaceFollowText parse(
                XMLStreamReader sr, XmlOptions options) throws XmlException {
            // Same as the XMLStreamReader form, with caller options applied.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(sr, type, options);
        }

        /**
         * @param node
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a Node containing XML object data
         * @throws XmlException if Node's contents does not contain valid XML or does not match the type of the target type
         */
        public static CTTextBulletTypefaceFollowText parse(
                org.w3c.dom.Node node) throws XmlException {
            // Builds an instance from an existing DOM node, checked against type.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(node, type, null);
        }

        /**
         * @param node
         * @param options the the XmlOptions object
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a Node containing XML object data
         * @throws XmlException if Node's contents does not contain valid XML or does not match the type of the target type
         */
        public static CTTextBulletTypefaceFollowText parse(
                org.w3c.dom.Node node, XmlOptions options)
                throws XmlException {
            // Same as the Node form, with caller options applied.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(node, type, options);
        }

        /**
         * @param xis
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a XMLInputStream containing XML object data
         * @throws XmlException       if XMLInputStream's contents does not contain valid XML or does not match the type of the target type
         * @throws XMLStreamException if XMLInputStream's contents was not parsable
         */
        @Deprecated
        public static CTTextBulletTypefaceFollowText parse(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Deprecated overload built on the XMLBeans XMLInputStream. The XMLStreamReader
            // overloads cover the same need.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(xis, type, null);
        }

        /**
         * @param xis
         * @param options the the XmlOptions object
         * @return the new instance parsed from XML of type CTTextBulletTypefaceFollowText a XMLInputStream containing XML object data
         * @throws XmlException       if XMLInputStream's contents does not contain valid XML or does not match the type of the target type
         * @throws XMLStreamException if XMLInputStream's contents was not parsable
         */
        @Deprecated
        public static CTTextBulletTypefaceFollowText parse(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis,
                XmlOptions options)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Deprecated; same as the XMLInputStream form, with caller options applied.
            return (CTTextBulletTypefaceFollowText) getTypeLoader()
                    .parse(xis, type, options);
        }

        /**
         * @param xis
         * @return a new validating XMLInputStream containing XML object data of type CTTextBulletTypefaceFollowText a XMLInputStream to validate
         * @throws XmlException       if XMLInputStream is not valid for the type
         * @throws XMLStreamException if XMLInputStream contents were not parsable
         */
        @Deprecated
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Deprecated. Returns a stream that validates against type as it is read, rather than
            // building an object. Invalid content surfaces as XmlException.
            return getTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        /**
         * @param xis
         * @param options the the XmlOptions object
         * @return a new validating XMLInputStream containing XML object data of type CTTextBulletTypefaceFollowText a XMLInputStream to validate
         * @throws XmlException       if XMLInputStream is not valid for the type
         * @throws XMLStreamException if XMLInputStream contents were not parsable
         */
        @Deprecated
        public static
        org.apache.xmlbeans.xml.stream.XMLInputStream
        newValidatingXMLInputStream(
                org.apache.xmlbeans.xml.stream.XMLInputStream xis,
                XmlOptions options)
                throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Deprecated; same as the single-argument validating form, with caller options
            // applied.
            return getTypeLoader()
                    .newValidatingXMLInputStream(xis, type, options);
        }
    }
}
