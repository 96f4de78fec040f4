// Stand-in for Blaze3D's link opening: the link is printed as "[open] URI".
package com.mojang.blaze3d;

import java.net.URI;

public final class Blaze3D {
    private Blaze3D() {
    }

    public static void openUri(URI uri) {
        System.out.println("[open] " + uri);
    }
}
