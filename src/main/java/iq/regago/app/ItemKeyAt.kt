package iq.regago.app

/** Ключ строки LazyRow/LazyColumn по пользовательскому key поверх items-списка. */
class ItemKeyAt<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Maps a list index to that item's key; the index must lie within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
