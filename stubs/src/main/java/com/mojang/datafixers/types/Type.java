// Stand-in for DataFixerUpper's Type: the data-fixer schema of a block entity type; mods pass null.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
