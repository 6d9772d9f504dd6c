// Stand-in for a Compose UI node item (not served by any registry here).
package androidx.compose.ui.node;

public class c_2$a_2$a {}
