package iq.regago.app

/**
 * Returns null for every item, so all items share one content type.
 */
object NullContentType : (Any) -> Void?
{

    override fun invoke(it: Any) = null

}
