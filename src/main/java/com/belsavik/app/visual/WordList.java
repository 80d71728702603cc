/*
 * Splits a configured comma-separated string into words and returns the word at an index, taken
 * modulo the count.
 */
package com.belsavik.app.visual;

import com.belsavik.text.TextUtils;

public final class WordList {
	private String[] words;
	
	public WordList(){
		this.words = TextUtils.split("${visual.validation.words}", ",");
	}
	
	public final String wordAt(int i){
		return words[i % words.length];
	}
}
