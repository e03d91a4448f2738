package com.microsoft.live;

/** Stand-in for the Live SDK (sign-in and OneDrive files): what an upload does with a file of the same name. */
public enum OverwriteOption {
    Overwrite, DoNotOverwrite, Rename
}
