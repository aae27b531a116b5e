/*
 * One question of a photo report together with the URIs chosen for it, stored as a semicolon line.
 * toString writes numQuestion, uidQuestion, questionText, valueType, multiValues and the URI list
 * joined by commas, with the word "false" standing for an empty list. The String constructor reads
 * that form back. photoCount equals chooseUri.size() after every constructor and mutator.
 */
package com.sydalor.cherysubscription.items;

import java.util.ArrayList;

public class ItemPhotoReport {
    public String numQuestion;
    public String uidQuestion;
    public String questionText;
    public String valueType;
    public String multiValues;
    /**
     * Only this class's methods update photoCount, so adding to this public list directly leaves
     * photoCount stale.
     */
    public ArrayList<String> chooseUri;
    public int photoCount;


    public ItemPhotoReport(String numQuestion, String uidQuestion, String questionText, String valueType, String multiValues) {
        this.numQuestion = numQuestion;
        this.uidQuestion = uidQuestion;
        this.questionText = questionText;
        this.valueType = valueType;
        this.multiValues = multiValues;
        chooseUri = new ArrayList<>();
        photoCount = 0;
    }

    /**
     * Needs at least six ';'-separated fields. For example, "1;u;Q;t;m;a,b" gives chooseUri [a, b]
     * and photoCount 2, while a last field of "false" gives an empty list and 0.
     */
    public ItemPhotoReport(String data) {
        String[] mas = data.split(";");
        numQuestion = mas[0];
        uidQuestion = mas[1];
        questionText = mas[2];
        valueType = mas[3];
        multiValues = mas[4];
        String chooseUriItem = mas[5];
        if (!chooseUriItem.equals("false")) {
            String[] masChooseUri = chooseUriItem.split(",");
            chooseUri = new ArrayList<>();
            for (int i = 0; i < masChooseUri.length; i++) {
                chooseUri.add(masChooseUri[i]);
            }
        } else {
            chooseUri = new ArrayList<>();
        }
        photoCount = chooseUri.size();
    }

    public void addChooseValueAndSetPhotoCount(String chooseUriItem) {
        chooseUri.add(chooseUriItem);
        photoCount = chooseUri.size();

    }

    /**
     * Replaces the whole list rather than appending to it. An empty string yields one empty entry
     * and photoCount 1, and "false" is kept as a URI rather than treated as empty.
     */
    public void setChooseValueAndSetPhotoCount(String chooseUriItems) {
        String[] masChooseUri = chooseUriItems.split(",");
        chooseUri = new ArrayList<>();
        for (int i = 0; i < masChooseUri.length; i++) {
            chooseUri.add(masChooseUri[i]);
        }
        photoCount = chooseUri.size();
    }


    /**
     * Uses the same encoding as the last field of toString: "a,b" for two URIs, "false" when there
     * are none.
     */
    public String getAllChooseUri() {
        StringBuilder allChooseUri = new StringBuilder();
        if (chooseUri.size() > 0) {
            for (int i = 0; i < chooseUri.size(); i++) {
                allChooseUri.append(chooseUri.get(i));
                if (i != chooseUri.size() - 1) {
                    allChooseUri.append(",");
                }
            }
        } else {
            allChooseUri.append("false");
        }
        return allChooseUri.toString();
    }

    @Override
    public String toString() {
        StringBuilder allChooseUri = new StringBuilder();
        if (chooseUri.size() > 0) {
            for (int i = 0; i < chooseUri.size(); i++) {
                allChooseUri.append(chooseUri.get(i));
                if (i != chooseUri.size() - 1) {
                    allChooseUri.append(",");
                }
            }
        } else {
            allChooseUri.append("false");
        }
        return numQuestion + ";" + uidQuestion + ";" + questionText + ";" + valueType + ";" + multiValues + ";" + allChooseUri.toString();
    }
}
