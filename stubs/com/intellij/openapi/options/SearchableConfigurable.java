// Stand-in for the host IDE (see README): declarations only.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();
}
