// Stand-in for the host IDE (see README): the editor of one node of a MasterDetailsComponent.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;

public abstract class NamedConfigurable<T> implements Configurable {
  public abstract T getEditableObject();
}
