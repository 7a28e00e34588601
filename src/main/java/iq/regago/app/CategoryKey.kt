package iq.regago.app

class CategoryKey(
    public val key: (String) -> Any,
    public val items: List<String>,
) : (Int) -> Any {
    /**
     * Maps a list index to the key of that item; throws if index is outside items' indices.
     */
    public override fun invoke(index: Int): Any = key(items[index])
}
