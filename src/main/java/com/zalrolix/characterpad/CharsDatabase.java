/*
 * Stores the recent and favorite character lists as JSON string arrays in the "preferences" shared
 * preferences file. Each add or remove reads the whole list, edits it in memory and writes it back
 * with apply. An add moves an existing entry to the front instead of duplicating it, so the newest
 * entry comes first. The recents list is capped at 128 entries, while favorites have no cap.
 */
package com.zalrolix.characterpad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CharsDatabase {

    private SharedPreferences sharedPreferences;

    public CharsDatabase(Context context){
        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public List<String> getRecentCharsList() {
        return initCharsList("recent_chars");
    }

    public List<String> getFavoriteCharsList() {
        return initCharsList("favorite_chars");
    }

    private List<String> initCharsList(String charsListType) {
        // A missing key parses as an empty list.
        String charsListJSON = sharedPreferences.getString(charsListType, "[]");
        List<String> charsList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(charsListJSON);
            for (int i = 0; i < jsonArray.length(); i++)
                charsList.add(jsonArray.getString(i));
        } catch (JSONException e) {
            // On malformed JSON the error is logged and any entries read before the failure are
            // returned.
            e.printStackTrace();
        }

        return charsList;
    }

    public void addRecentCharacter(String character) {
        List<String> charsList = getRecentCharsList();
        // Removing first turns a re-add into a move; for example, re-adding the third entry makes
        // it first without growing the list.
        charsList.remove(character);
        // This is checked only after the removal, so a full list of 128 drops its oldest (last)
        // entry before the new one is inserted, keeping the size at 128.
        if (charsList.size() == 128)
            charsList.remove(127);
        charsList.add(0, character);

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < charsList.size(); i++)
            jsonArray.put(charsList.get(i));

        // apply writes to disk asynchronously, but the next read through this SharedPreferences
        // already sees the new value.
        sharedPreferences.edit().putString("recent_chars", jsonArray.toString()).apply();
    }

    public void addFavoriteCharacter(String character) {
        List<String> charsList = getFavoriteCharsList();
        charsList.remove(character);
        charsList.add(0, character);

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < charsList.size(); i++)
            jsonArray.put(charsList.get(i));

        sharedPreferences.edit().putString("favorite_chars", jsonArray.toString()).apply();
    }

    /**
     * Removing a character that is not in the list still rewrites the unchanged list.
     */
    public void removeRecentCharacter(String character) {
        List<String> charsList = getRecentCharsList();
        charsList.remove(character);

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < charsList.size(); i++)
            jsonArray.put(charsList.get(i));

        sharedPreferences.edit().putString("recent_chars", jsonArray.toString()).apply();
    }

    public void removeFavoriteCharacter(String character) {
        List<String> charsList = getFavoriteCharsList();
        charsList.remove(character);

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < charsList.size(); i++)
            jsonArray.put(charsList.get(i));

        sharedPreferences.edit().putString("favorite_chars", jsonArray.toString()).apply();
    }

}
