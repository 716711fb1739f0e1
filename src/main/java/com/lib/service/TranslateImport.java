/*
 * Command-line counterpart of the export, run from the project root. It opens import/values.xls
 * and, for each folder in TranslateExport.VALUES_FOLDERS except the first, asks XmlParser for that
 * language's strings and writes them to import/<folder>.xml. A missing folder, an unreadable file
 * or a null list only prints a message.
 */
package com.lib.service;

import java.io.File;
import java.util.List;

public class TranslateImport {
    /**
     * Same name as the export file, so an exported sheet can be dropped into the import folder
     * unchanged.
     */
    private static final String IMPORT_FILE_NAME = "values" + TranslateExport.EXPORT_FORMAT;

    public static void main(String[] args){
        System.out.println("Start import strings from csv file to strings.xml");

        String rootPath = System.getProperty("user.dir");
        System.out.println("Project root directory: " + rootPath);
        File importFolder = new File(rootPath + TranslateExport.IMPORT_FOLDER);
        File xlsFile;
        if(importFolder.exists()){
            xlsFile = new File(importFolder.getAbsolutePath(), IMPORT_FILE_NAME);
            if(xlsFile.exists() && xlsFile.isFile() && xlsFile.canRead()){
                // Starts at 1 because the first folder is the source language and has no
                // translation column.
                for(int i = 1; i < TranslateExport.VALUES_FOLDERS.length; i++){
                    List list = XmlParser.getTranslatedStrings(xlsFile, TranslateExport.VALUES_FOLDERS[i]);
                    System.out.println("List size = " + (list != null ? list.size() : 0));
                    if(list != null){
                        // Output goes beside the sheet in the import folder, not into the resource
                        // folders.
                        XmlParser.parseToXml(new File(rootPath + TranslateExport.IMPORT_FOLDER,
                                TranslateExport.VALUES_FOLDERS[i] + ".xml"), list);
                    }else{
                        System.out.println("Import failure. List is null ");
                    }

                }
            }else{
                System.out.println("Import faluire. Import file " + xlsFile.getAbsolutePath() +
                        " is epsent or damaged.");
            }
        }else{
            System.out.println("Import faluire. Import folder " + importFolder.getAbsolutePath() + " is epsent.");
        }
    }
}
