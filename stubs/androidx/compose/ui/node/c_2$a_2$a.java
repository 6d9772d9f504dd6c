// Stand-in for a Compose UI node item under its R8 name, found in no published artifact.
package androidx.compose.ui.node;

public class c_2$a_2$a {}
