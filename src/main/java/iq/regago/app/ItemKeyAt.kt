package iq.regago.app

/** Ключ строки LazyRow/LazyColumn по пользовательскому key поверх items-списка. */
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Index must be within items, and key must give non-null for each item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
