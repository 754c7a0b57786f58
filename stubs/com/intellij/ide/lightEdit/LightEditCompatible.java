// Stand-in for the host IDE's LightEditCompatible: marks an action that also works in light edit mode.
package com.intellij.ide.lightEdit;

public interface LightEditCompatible {}
