package app.filter.store

/** Marks the filter items that FilterStore saves under their own key. */
interface Measurable
