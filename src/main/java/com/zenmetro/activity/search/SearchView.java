/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenmetro.activity.search;

public class SearchView {}
