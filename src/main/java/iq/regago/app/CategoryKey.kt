package iq.regago.app

class CategoryKey(
    public val key: (String) -> Any,
    public val items: List<String>,
) : (Int) -> Any {
    /**
     * Maps a list index to the key of that item; throws if p1 is outside items' indices.
     */
    public override fun invoke(p1: Int): Any = key(items[p1])
}
