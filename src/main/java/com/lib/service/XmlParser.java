/*
 * Moves string resources between three forms: strings.xml files read into Entry lists or maps, one
 * language column of the first sheet of an .xls workbook read into Entries, and Entries written
 * back as strings.xml. The backup methods reuse the same reader and writer with a fixed
 * strings.xml in a given folder. The parse and backup methods pass failures to the caller.
 * getTranslatedStrings and parseToXml print the error instead, and getTranslatedStrings then
 * returns null.
 */
package com.lib.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and writes the string resources for TranslateExport and TranslateImport:
 * strings.xml files (&lt;string&gt; and &lt;string-array&gt; entries), the backup of the last export
 * and the translated columns of the Excel file.
 */
public class XmlParser {
    private static final String STRING = "string";
    private static final String STRING_ARRAY = "string-array";
    private static final String ITEM = "item";
    private static final String BACKUP_FILE = "strings.xml";
    // columns of the export file: name;type;index followed by one column per values folder
    private static final int NAME_COLUMN = 0;
    private static final int TYPE_COLUMN = 1;

    /**
     * @return the translatable strings and string arrays of a strings.xml in file order
     */
    public static List<Entry> parseXmlFileToList(File file) throws ParserConfigurationException, IOException, SAXException {
        // Order follows the file, which the Excel rows and backups rely on.
        List<Entry> entries = new ArrayList<>();
        Element resources;
        try (InputStream in = new FileInputStream(file)) {
            resources = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        NodeList nodes = resources.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Text, whitespace and comment nodes between the entries are skipped.
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) nodes.item(i);
            // Only an explicit translatable="false" is skipped, and a missing attribute reads as
            // "" and is kept.
            if ("false".equals(element.getAttribute("translatable"))) {
                continue;
            }
            String name = element.getAttribute("name");
            // Top-level tags other than string and string-array are ignored.
            if (STRING.equals(element.getTagName())) {
                entries.add(new Entry(STRING, name, element.getTextContent()));
            } else if (STRING_ARRAY.equals(element.getTagName())) {
                List<String> items = new ArrayList<>();
                // getElementsByTagName searches all descendants, so items are collected in
                // document order.
                NodeList itemNodes = element.getElementsByTagName(ITEM);
                for (int j = 0; j < itemNodes.getLength(); j++) {
                    items.add(itemNodes.item(j).getTextContent());
                }
                entries.add(new Entry(STRING_ARRAY, name, items));
            }
        }
        return entries;
    }

    /**
     * @return the entries of a strings.xml by name
     */
    public static HashMap<String, Entry> parseXmlFileToMap(File file) throws ParserConfigurationException, IOException, SAXException {
        HashMap<String, Entry> map = new HashMap<>();
        for (Entry entry : parseXmlFileToList(file)) {
            // Keyed by getTag, the value writeXml writes as the name attribute, so for a repeated
            // name the later entry wins.
            map.put(entry.getTag(), entry);
        }
        return map;
    }

    /**
     * @return the entries saved by the last export, or null if there was none
     */
    public static List<Entry> getBackup(String backupPath) throws ParserConfigurationException, IOException, SAXException {
        File backup = new File(backupPath, BACKUP_FILE);
        // null, not an empty list, tells callers that no earlier export exists.
        if (!backup.exists()) {
            return null;
        }
        return parseXmlFileToList(backup);
    }

    /**
     * Saves the exported default strings, so the next export finds the ones changed since
     */
    public static void backupExportedStrings(String backupPath, List<Entry> entries) throws IOException {
        File folder = new File(backupPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        writeXml(new File(folder, BACKUP_FILE), entries);
    }

    /**
     * Reads the column of one values folder from the Excel file.
     * Rows of one string array (same name, index 1..n) give one entry; empty cells are left out.
     * @return the translated entries, or null if the file or the column can't be read
     */
    public static List<Entry> getTranslatedStrings(File xlsFile, String valuesFolder) {
        // HSSFWorkbook reads only the binary .xls format.
        try (InputStream in = new FileInputStream(xlsFile); Workbook wb = new HSSFWorkbook(in)) {
            Sheet sheet = wb.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            Row header = sheet.getRow(0);
            int column = -1;
            // If the header names the folder more than once, the last matching column is used.
            for (Cell cell : header) {
                if (valuesFolder.equals(formatter.formatCellValue(cell))) {
                    column = cell.getColumnIndex();
                }
            }
            // A missing column is reported and gives null, the same as an unreadable file.
            if (column < 0) {
                System.out.println("Column " + valuesFolder + " is absent in " + xlsFile.getAbsolutePath());
                return null;
            }

            LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
            // Row 0 is the header, and getLastRowNum is a zero-based inclusive index.
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                // DataFormatter returns "" for a missing cell, so blank name or type cells need no
                // null check.
                String name = formatter.formatCellValue(row.getCell(NAME_COLUMN)).trim();
                String type = formatter.formatCellValue(row.getCell(TYPE_COLUMN)).trim();
                // The text is not trimmed, so leading and trailing spaces of a translation are
                // kept.
                String text = formatter.formatCellValue(row.getCell(column));
                if (name.isEmpty() || text.trim().isEmpty()) {
                    continue;
                }
                // Array items are appended in row order, and the index column is not read. Rows
                // days/1 "Mon" and days/2 "Tue" give one entry with items [Mon, Tue], and a blank
                // item 2 would move item 3 into its place.
                if (type.contains("array")) {
                    Entry entry = entries.get(name);
                    if (entry == null) {
                        entry = new Entry(type, name, new ArrayList<String>());
                        entries.put(name, entry);
                    }
                    entry.getItems().add(text);
                } else {
                    // A repeated plain name replaces the earlier text but keeps the first row's
                    // position, since LinkedHashMap keeps insertion order on put.
                    entries.put(name, new Entry(type, name, text));
                }
            }
            return new ArrayList<>(entries.values());
        } catch (IOException e) {
            // Read errors are printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the entries as a resources file (strings.xml format)
     */
    public static void parseToXml(File file, List<Entry> entries) {
        try {
            writeXml(file, entries);
            // Printed only after a successful write.
            System.out.println("Write " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeXml(File file, List<Entry> entries) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // Standalone true leaves standalone="no" out of the XML declaration.
            doc.setXmlStandalone(true);
            Element resources = doc.createElement("resources");
            doc.appendChild(resources);
            for (Entry entry : entries) {
                Element element = doc.createElement(entry.getType());
                element.setAttribute("name", entry.getTag());
                // Uses the same "array" test as getTranslatedStrings, so entries read from Excel
                // come back out with the same shape.
                if (entry.getType().contains("array")) {
                    for (String item : entry.getItems()) {
                        Element itemElement = doc.createElement(ITEM);
                        // setTextContent stores plain text, and the transformer escapes characters
                        // such as & and < when it writes the file.
                        itemElement.setTextContent(item);
                        element.appendChild(itemElement);
                    }
                } else {
                    element.setTextContent(entry.getText());
                }
                resources.appendChild(element);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indents nested elements by four spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        } catch (ParserConfigurationException | TransformerException e) {
            // Parser and transformer errors are wrapped so callers deal with IOException only.
            throw new IOException(e);
        }
    }
}
