// Stand-in for the host IDE's Project: the project an action runs in.
package com.intellij.openapi.project;

public class Project {}
