// Stand-in for brigadier's Message: text an error or suggestion carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
