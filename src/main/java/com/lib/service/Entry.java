package com.lib.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Class describes one element to translate
 */
public class Entry {
    private final String tag;
    private String type;
    private String text;
    private List<String> items;

    /**
     * items is only created when the tag contains "array". Otherwise it stays null, and itemsEqual
     * then returns false.
     */
    public Entry(String type, String tag, String text){
        this.tag = tag;
        this.type = type;
        this.text = text;
        if(tag.contains("array")){
            items = new ArrayList<>();
        }
    }

    /**
     * The caller's list reference is stored, so later changes to that list show up here.
     */
    public Entry(String type, String tag, List<String> items){
        this.type = type;
        this.tag = tag;
        this.items = items;
        this.text = "";
    }

    /**
     * Ignored unless the tag contains "array".
     */
    public void setItems(List<String> items) {
        if(tag.contains("array")) {
            this.items = items;
        }
    }

    /**
     * Compares the given list with the items field element by element
     * @param items - list to compare
     * @return  - true if both lists are not null and equal, otherwise false
     */
    public boolean itemsEqual(List<String> items){
        if(this.items == null || items == null){
            return false;
        }

        // Items are compared by position, so the same items in a different order are not equal.
        if(this.items.size() != items.size()){
            return false;
        }

        for (int i = 0; i < this.items.size(); i++) {
            if(!this.items.get(i).equals(items.get(i))){
                return false;
            }
        }

        return true;
    }


    public List<String> getItems() {
        return items;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }


}
