package com.wpsdk.voicesdk;

/** Stand-in for the maker's voice SDK: the languages of speech recognition. */
public enum LanguageType {
    CHINESE_SIMPLE
}
