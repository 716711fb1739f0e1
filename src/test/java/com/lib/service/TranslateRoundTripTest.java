/*
 * Runs TranslateExport and TranslateImport against a temporary project. user.dir is pointed at a
 * temporary folder, and VALUES_FOLDERS is set to source "values-ru" and target "values". Export
 * writes export/values.xls with a header row and one row per string, or per string-array item,
 * that still needs translating: name in column 0, source text in column 3, target in column 4. The
 * test then fills column 4, puts the workbook in import/, and expects import/values.xml with the
 * translations. Both the user.dir property and the static folder list are restored after each
 * test, because both outlive it.
 */
package com.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TranslateRoundTripTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String userDir;
    private String[] valuesFolders;
    private File root;

    @Before
    public void setUp() {
        // Saves the real project directory, both to restore it and for the test that copies the
        // app's own strings.
        userDir = System.getProperty("user.dir");
        valuesFolders = TranslateExport.VALUES_FOLDERS;
        root = tmp.getRoot();
        // The tools resolve src/main/res, export, import and backups against user.dir, so this
        // keeps their files inside the temporary folder.
        System.setProperty("user.dir", root.getAbsolutePath());
        // The header check in readRows expects "values" in column 4, so the second folder here
        // becomes the target column.
        TranslateExport.VALUES_FOLDERS = new String[]{"values-ru", "values"};
    }

    @After
    public void tearDown() {
        System.setProperty("user.dir", userDir);
        TranslateExport.VALUES_FOLDERS = valuesFolders;
    }

    @Test
    public void exportsUntranslatedStringsAndImportsTheTranslation() throws IOException {
        // app_name exists in both folders, url is marked translatable="false", and hello and the
        // two-item colors array exist only in the source.
        writeStrings("values-ru", "<string name=\"app_name\">Трекер</string>"
                + "<string name=\"hello\">Привет</string>"
                + "<string name=\"url\" translatable=\"false\">https://example.org</string>"
                + "<string-array name=\"colors\"><item>Красный</item><item>Синий</item></string-array>");
        writeStrings("values", "<string name=\"app_name\">Tracker</string>");

        TranslateExport.main(new String[0]);

        File export = new File(root, "export/values.xls");
        Map<String, List<Row>> rows = readRows(export);
        // app_name is translated, url is not to be translated
        assertEquals(2, rows.size());
        assertEquals("Привет", rows.get("hello").get(0).getCell(3).getStringCellValue());
        assertEquals(2, rows.get("colors").size());
        // The export also writes backups/strings.xml; the source-change test below depends on the
        // export comparing against an earlier run.
        assertTrue(new File(root, "backups/strings.xml").exists());

        // the translator fills the "values" column and hands the file back in import/
        File imported = new File(root, "import/values.xls");
        imported.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(export); Workbook wb = new HSSFWorkbook(in)) {
            Sheet sheet = wb.getSheetAt(0);
            String[] translations = {"Hello", "Red", "Blue"};
            // Row 0 is the header; the translations rely on the export order hello, Red, Blue.
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                sheet.getRow(r).createCell(4).setCellValue(translations[r - 1]);
            }
            try (OutputStream out = new FileOutputStream(imported)) {
                wb.write(out);
            }
        }

        TranslateImport.main(new String[0]);

        // The import writes the translated resources to import/values.xml, not into src/main/res.
        String xml = new String(Files.readAllBytes(new File(root, "import/values.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<string name=\"hello\">Hello</string>"));
        // Whitespace is stripped first, so the array check does not depend on how the writer
        // indents items.
        assertTrue(xml, xml.replaceAll("\\s", "").contains("<string-arrayname=\"colors\"><item>Red</item><item>Blue</item></string-array>"));
    }

    @Test
    public void exportsATranslatedStringAgainWhenItsSourceChanged() throws IOException {
        writeStrings("values-ru", "<string name=\"app_name\">Трекер</string>");
        writeStrings("values", "<string name=\"app_name\">Tracker</string>");
        TranslateExport.main(new String[0]);
        // A string that is already translated gets no export row.
        assertNull(readRows(new File(root, "export/values.xls")).get("app_name"));

        // Changing the source text of a translated string must bring it back into the export,
        // although values still holds a translation.
        writeStrings("values-ru", "<string name=\"app_name\">GPS трекер</string>");
        TranslateExport.main(new String[0]);

        assertEquals("GPS трекер", readRows(new File(root, "export/values.xls")).get("app_name").get(0).getCell(3).getStringCellValue());
    }

    @Test
    public void exportsTheAppsStringArraysOneRowAnItem() throws IOException {
        File ru = new File(root, "src/main/res/values-ru/strings.xml");
        ru.getParentFile().mkdirs();
        // Copies the app's real Russian strings from the saved project directory into the
        // temporary tree.
        Files.copy(new File(userDir, "src/main/res/values-ru/strings.xml").toPath(), ru.toPath());

        TranslateExport.main(new String[0]);

        // Index 3 is the fourth item of arr_sendtype, and column 2 numbers the items from 1, so it
        // reads "4".
        Row row = readRows(new File(root, "export/values.xls")).get("arr_sendtype").get(3);
        assertEquals("4", row.getCell(2).getStringCellValue());
        assertEquals("Вручную", row.getCell(3).getStringCellValue());
    }

    /**
     * Wraps the given elements in a UTF-8 resources document at src/main/res/<folder>/strings.xml
     * under the temporary root.
     */
    private void writeStrings(String folder, String content) throws IOException {
        File dir = new File(root, "src/main/res/" + folder);
        dir.mkdirs();
        Files.write(new File(dir, "strings.xml").toPath(),
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" + content + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    }

    // data rows of the export by string name
    private Map<String, List<Row>> readRows(File xls) throws IOException {
        Map<String, List<Row>> rows = new HashMap<>();
        try (InputStream in = new FileInputStream(xls); Workbook wb = new HSSFWorkbook(in)) {
            Sheet sheet = wb.getSheetAt(0);
            // Every export must carry the target folder's name as the column 4 header.
            assertEquals("values", sheet.getRow(0).getCell(4).getStringCellValue());
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                // Rows are grouped by the name in column 0 in sheet order, so an array's items
                // come out in item order.
                rows.computeIfAbsent(row.getCell(0).getStringCellValue(), k -> new ArrayList<>()).add(row);
            }
        }
        return rows;
    }
}
