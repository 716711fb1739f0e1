/*
 * Command-line tool, run from the project root, that reads strings.xml from each folder in
 * VALUES_FOLDERS. The first folder supplies the entry list and every later folder a tag-to-entry
 * map. Each entry becomes a semicolon-separated string with one column appended per map, which is
 * then split into cells of a single .xls sheet; arrays become one row per non-blank item. The
 * previous backup is loaded before the current source list is saved as the new one, so a
 * translated entry whose source changed since the last run is exported again. Only entries still
 * needing work are written, below a bold header row.
 */
package com.lib.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.xml.sax.SAXException;

/**
 * This class exports strings.xml files of VALUES_FOLDERS to the Excel file export/values.xls
 * Export file columns are:
 * name;type;index followed by one column per values folder
 *
 * @see Entry
 */
public class TranslateExport {
    /**
     * Entries from the first folder's strings.xml; their order sets the row order.
     */
    private static List<Entry> entries;
    /**
     * Entries saved by the previous run, used to detect changed source strings.
     */
    private static List<Entry> backup;
    /**
     * One map per folder after the first, in VALUES_FOLDERS order; map i fills language column i+2
     * of the sheet.
     */
    private static List<HashMap<String, Entry>> maps;
    public static final String EXPORT_FORMAT = ".xls";

    //Folders with strings.xml for translate here
    public static String[] VALUES_FOLDERS  = {"values-ru", "values", "values-es", "values-et"};
    /**
     * These folders are appended to the working directory, so the tool must be started from the
     * project root.
     */
    public static String stringPath = "/src/main/res/";
    public static String TEMP_FOLDER = "/backups/";
    public static String EXPORT_FOLDER = "/export/";
    public static String IMPORT_FOLDER = "/import/";

    public static void main(String[] args){

        System.out.println("Get string files to convert:");
        String rootPath = System.getProperty("user.dir");
        System.out.println("Project root directory: " + rootPath);
        maps = new ArrayList<>();

        // Produces name;type;index;values-ru;values;values-es;values-et, which is later split into
        // the header cells.
        String header = "name;type;index";
        for (String s : VALUES_FOLDERS) {
            if(!header.isEmpty()){
                header += ";";
            }
            header += s;
        }

        File valueFile;
        File stringFile = null;
        int folderPos = 0;
        // The first folder gives the list of strings to export, the other folders give their translations
        for(String valuesFolder: VALUES_FOLDERS){
            valueFile = new File(rootPath + stringPath + valuesFolder);
            if(valueFile.exists() && valueFile.isDirectory()){
                for(File file : valueFile.listFiles()){
                    if (file.getName().equals("strings.xml")){
                        System.out.println("Found string values resource: " + file.getAbsolutePath());
                        stringFile = file;

                    }
                }
                try {
                    if(stringFile != null && stringFile.exists()){
                        if(folderPos == 0){
                            entries = XmlParser.parseXmlFileToList(stringFile);
                            if(entries != null && entries.size() != 0){
                                // Get strings from backup if backup exists
                                backup = XmlParser.getBackup(rootPath + TEMP_FOLDER);
                                // Runs after getBackup so the comparison below sees the previous
                                // run's strings, not the ones just parsed.
                                XmlParser.backupExportedStrings(rootPath + TEMP_FOLDER, entries);
                            }
                        }else{
                            maps.add(XmlParser.parseXmlFileToMap(stringFile));
                        }
                    }
                    else{
                        // A folder without strings.xml still gets an empty map so later language
                        // columns stay aligned. The first folder never gets a map because it is
                        // the row source.
                        if(folderPos != 0){
                            System.out.println("File string.xml with " + valuesFolder + " in " + valueFile.getAbsolutePath() +
                                    " is epsent. Add empty map.");
                            maps.add(new HashMap<String, Entry>());
                        }
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }
            else if(folderPos != 0){
                System.out.println("Folder " + valueFile.getAbsolutePath() + " is epsent. Add empty map.");
                maps.add(new HashMap<String, Entry>());
            }

            // Reset so a file found in one folder is not reused for the next.
            stringFile = null;
            folderPos ++;
        }

        // Nothing is written unless the first folder produced entries and at least one map exists.
        if(entries != null && entries.size() != 0 && maps != null && maps.size() !=0){
            System.out.println(header);

            File folder = new File(rootPath + EXPORT_FOLDER);
            if(!folder.exists()){
                folder.mkdir();
            }

            File xlsFile = new File(folder.getAbsolutePath(), "values" + EXPORT_FORMAT);
            Workbook wb = new HSSFWorkbook();
            Sheet sheet = wb.createSheet();

            int rowNum = 0;
            // Row 0 holds the header; data rows start at 1.
            Row row = sheet.createRow(rowNum ++);
            CellStyle cs = wb.createCellStyle();
            Font f = wb.createFont();
            f.setBold(true);
            f.setColor(HSSFColor.HSSFColorPredefined.BLUE.getIndex());
            cs.setFont(f);

            CellStyle csWrap = wb.createCellStyle();
            csWrap.setWrapText(true);


            String[] titles = header.split(";");
            if(titles != null){
                for(int i = 0; i < titles.length; i ++){
                    if(i < 3){
                        // Widths are in 1/256 of a character: 6000 is about 23 characters for
                        // name, type and index, and 12000 is about 46 for each language.
                        sheet.setColumnWidth(i, 2000 * 3);
                    }else{
                        sheet.setColumnWidth(i, 2000 * 6);
                    }

                    Cell cell = row.createCell(i);
                    cell.setCellValue(titles[i]);
                    cell.setCellStyle(cs);

                }
            }

            for (int i = 0; i < entries.size(); i ++){
                Entry entry = entries.get(i);

                // str accumulates the row text; translated turns false once any language lacks the
                // string.
                String str = "";
                boolean translated = true;

                ArrayList<String> strArray = null;
                // Setup items to default string for default strings file and not translated yet mark on other lang
                if(entry.getType().contains("array")){
                    // Blank items are skipped and index counts only kept items, so items a, "", b
                    // become rows with index 1 and 2.
                    strArray = new ArrayList<>();
                    int index = 1;
                    for (int j = 0; j < entry.getItems().size(); j ++){
                        String item = entry.getItems().get(j).trim().replace("\n","");
                        if(item.isEmpty()){
                            continue;
                        }

                        if(strArray != null){
                            strArray.add(entry.getTag() + ";" + entry.getType() + ";" + index ++ + ";" + item + ";");
                        }
                    }
                }else{
                    // Setup text to default string file and mark not translated on other lang
                    str = entry.getTag() + ";" + entry.getType() + ";" + 1 + ";" + entry.getText() + ";";
                }


                // Each pass appends one language cell. For example, "app;string;1;Hi;" plus the
                // text "Hola" becomes "app;string;1;Hi;Hola;".
                for (HashMap<String, Entry> map : maps){
                    String text = "";
                    boolean isArray = false;
                    if(map != null){
                        if(map.containsKey(entry.getTag())){
                            isArray = map.get(entry.getTag()).getType().contains("array");
                            if(map.get(entry.getTag()).getType().contains("array")){
                                if(map.get(entry.getTag()).getItems().size() != 0){
                                    System.out.println("Array name tag: " + entry.getTag() +
                                            " default array size = " + strArray.size() +
                                            " map size = " + map.get(entry.getTag()).getItems().size());

                                    // Blank items are removed from the map's own list in place, so
                                    // position j matches the jth kept source item. A shorter
                                    // translation gives empty cells at the missing positions.
                                    ArrayList<String> temp = (ArrayList)map.get(entry.getTag()).getItems();
                                    for (int k = temp.size() - 1; k >= 0; k --) {
                                        if(temp.get(k).trim().isEmpty()){
                                            temp.remove(k);
                                        }
                                    }
                                    map.get(entry.getTag()).setItems(temp);
                                    for (int j = 0; strArray != null && j < strArray.size(); j ++) {
                                        String temp_item = j < temp.size() ? temp.get(j).trim().replace("\n","") : "";
                                        strArray.set(j, strArray.get(j) + temp_item + ";");
                                    }
                                }else{
                                    // An empty translated array adds an empty cell to every item
                                    // row and marks the entry untranslated.
                                    for (int j = 0; strArray != null && j < strArray.size(); j ++) {
                                        strArray.set(j, strArray.get(j) + ";");
                                    }
                                    translated = false;
                                }
                            }else{
                                text = map.get(entry.getTag()).getText();
                            }

                        }else{
                            // A missing tag pads one empty cell, and continue skips the text
                            // handling below. For arrays, str is rebuilt from all item rows on
                            // each pass.
                            if(strArray == null){
                                str += ";";
                            }else {
                                for (int j = 0; j < strArray.size(); j ++) {
                                    strArray.set(j, strArray.get(j) + ";");
                                }
                                str = "";
                                for (String itm : strArray) {
                                    str += itm + ";\n";
                                }
                            }
                            translated = false;
                            continue;
                        }

                    }else{
                        // A null map is padded the same way as a missing tag.
                        if(strArray == null){
                            str += ";";
                        }else {
                            for (int j = 0; j < strArray.size(); j ++) {
                                strArray.set(j, strArray.get(j) + ";");
                            }
                            str = "";
                            for (String itm : strArray) {
                                str += itm + ";\n";
                            }
                        }
                        translated = false;
                        continue;
                    }

                    // Array rows are joined with ;\n, the separator later split on to give one
                    // sheet row per item.
                    if(isArray) {
                        if(strArray != null) {
                            str = "";
                            for (String itm : strArray) {
                                str += itm + ";\n";
                            }
                        }
                    }else{
                        // An empty translation counts as missing.
                        if(!text.isEmpty()){
                            str += text + ";";
                        }else{
                            str += ";";
                            translated = false;
                        }
                    }
                }
                boolean entryIsArray = entry.getType().contains("array");

                // If the string is translated, compare it with the first backup entry of the same name:
                // a changed text or a changed item list is exported again
                if(translated && backup != null && backup.size() != 0){
                    for (Entry backupEnt : backup){
                        if(!backupEnt.getTag().equals(entry.getTag())){
                            continue;
                        }

                        if(backupEnt.getType().contains("array")){
                            if(!backupEnt.itemsEqual(entry.getItems())){
                                // Rebuilds source-only item rows, dropping the translated columns
                                // gathered above, so the changed source is exported without stale
                                // translations.
                                strArray = new ArrayList<>();
                                int index = 1;
                                for (int j = 0; j < entry.getItems().size(); j++) {
                                    String item = entry.getItems().get(j).trim().replace("\n", "");
                                    if (item.isEmpty()) {
                                        continue;
                                    }

                                    if (strArray != null) {
                                        strArray.add(entry.getTag() + ";" + entry.getType() + ";" + index++ + ";" + item + ";");
                                    }
                                }
                                str = "";
                                for (String itm : strArray) {
                                    str += itm + ";\n";
                                }
                                translated = false;
                            }
                        }else{
                            if(!backupEnt.getText().equals(entry.getText())){
                                str = entry.getTag() + ";" + entry.getType() + ";" + 1 + ";" + entry.getText() + ";";
                                translated = false;
                            }
                        }
                        // Only the first backup entry with this tag is compared.
                        break;
                    }
                }

                // Show to console
                System.out.println(str + " - Translated: " + translated);

                // Entries translated in every language, and unchanged since the backup, are left
                // out of the sheet.
                if(!translated && sheet != null){
                    if(!entryIsArray) {
                        // String.split drops trailing empty strings but keeps inner ones. For
                        // example, "app;string;1;Hi;;Hola;" gives app, string, 1, Hi, an empty
                        // cell, and Hola.
                        String[] parts = str.split(";");
                        if (parts != null) {
                            row = sheet.createRow(rowNum ++);
                            int cellNum = 0;
                            for (String s : parts) {
                                Cell cell = row.createCell(cellNum ++);
                                cell.setCellStyle(csWrap);
                                cell.setCellValue(s);
                            }
                        }

                    }else{
                        System.out.println("Convert array string to xls: " + str);
                        System.out.println("Rows contains enter: " + str.contains("\n"));
                        // Each item row ends in ;;\n, and splitting on ;\n consumes one semicolon,
                        // leaving a row like tag;type;1;a;b; to split into cells.
                        String[] rows = str.split(";\n");
                        System.out.println("Rows size: " + rows.length);
                        if (rows != null) {
                            for (String r : rows) {
                                System.out.println("string to xls: " + r);
                                String[] parts = r.split(";");
                                System.out.println("Create row num =  " + rowNum);
                                row = sheet.createRow(rowNum ++);
                                int cellNum = 0;
                                if (parts != null) {
                                    for (String s : parts) {
                                        System.out.println("Create col num =  " + cellNum);
                                        Cell cell = row.createCell(cellNum ++);
                                        cell.setCellStyle(csWrap);
                                        cell.setCellValue(s);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if(sheet != null) {
                try {
                    System.out.println("Write Excel file " + xlsFile.getAbsolutePath());
                    // FileOutputStream truncates an existing values.xls, so each run replaces the
                    // previous export.
                    FileOutputStream fout = new FileOutputStream(xlsFile);
                    wb.write(fout);
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies non-blank items with newlines removed, packed at the front; when blanks are skipped,
     * the trailing slots remain null.
     */
    private static String[] getArrayAsString(List<String> list){
        String[] array = new String[list.size()];
        int pos = 0;
        System.out.println("Childes elements count: " + list.size());
        for(String s: list){
            if(s.trim().isEmpty()){
                continue;
            }
            array[pos ++] = s.replace("\n","");
        }

        return array;
    }
}
