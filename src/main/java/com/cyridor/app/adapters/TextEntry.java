package com.cyridor.app.adapters;

/**
 * Title and subtitle of one text list entry
 */
public final class TextEntry {
  final TextListAdapter owner;
  public String title;
  public String subtitle;

    /**
     * Create an entry for list display
     * @param owner Owning adapter
     * @param title Text entry
     * @param subtitle Related additional text field
     */
  public TextEntry(TextListAdapter owner, String title, String subtitle) {
    // Holds one title and the subtitle paired with it by index in setItems.
    this.owner = owner;
    this.title = title;
    this.subtitle = subtitle;
  }


}
