/*
 * Subclassing TypeToken keeps the ArrayList<CardModel> type at runtime, letting Gson build a typed
 * list despite erasure.
 */
package com.example.soulcompanion.secretcrush;

import com.example.soulcompanion.secretcrush.model.CardModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class CardModelListType extends TypeToken<ArrayList<CardModel>> {
}
