/*
 * Submits a new car-for-sale listing from Compose form state, then attaches the seller's photos to
 * it. The sale is created first because the photo upload needs the returned listing id. The
 * outcome goes back through the passed states: result on success, error on failure, photoWarn for
 * photo problems, and busy cleared on both paths.
 */
package iq.regago.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun submitSaleCreate(
    title: MutableState<String>,
    make: MutableState<String>,
    model: MutableState<String>,
    yearStr: MutableState<String>,
    mileageStr: MutableState<String>,
    seatsStr: MutableState<String>,
    fuel: MutableState<String>,
    trans: MutableState<String>,
    city: MutableState<String>,
    category: MutableState<String>,
    desc: MutableState<String>,
    features: MutableState<Set<String>>,
    colorStr: MutableState<String>,
    doorsStr: MutableState<String>,
    salePrice: MutableState<String>,
    currency: MutableState<String>,
    negotiable: MutableState<Boolean>,
    packageId: MutableState<String?>,
    photos: MutableState<List<Uri>>,
    ctx: Context,
    photoWarn: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    result: MutableState<SaleCreateResponse?>,
    error: MutableState<String?>,
) {
    runCatching {
        // Numbers are parsed leniently: blank or non-numeric year and mileage become 0, seats
        // default to 5 and doors to 4, so "4a" doors is sent as 4.
        val req = SaleCreateReq(
            title = title.value.trim(),
            make = make.value.trim(),
            model = model.value.trim(),
            year = yearStr.value.toIntOrNull() ?: 0,
            mileageKm = mileageStr.value.toIntOrNull() ?: 0,
            seats = seatsStr.value.toIntOrNull() ?: 5,
            fuelType = fuel.value,
            transmission = trans.value,
            city = city.value,
            category = category.value,
            description = desc.value.trim(),
            features = features.value.toList(),
            color = colorStr.value.trim(),
            doors = doorsStr.value.toIntOrNull() ?: 4,
            salePrice = salePrice.value.trim(),
            currency = currency.value,
            saleNegotiable = negotiable.value,
            packageId = packageId.value,
        )
        // Anything thrown while building or sending the request, including an HTTP error status,
        // goes to onFailure instead of propagating.
        Api.service.createSale(req)
    }.onSuccess { resp ->
        // A failed photo upload does not fail the sale; it only raises the photo warning.
        if (photos.value.isNotEmpty()) {
            // Reading photo contents runs on the IO dispatcher.
            val parts = withContext(Dispatchers.IO) { buildPhotoParts(photos.value, ctx) }
            if (parts.isEmpty()) {
                photoWarn.value = true // seller picked photos but none could be read
            } else {
                val upRes = runCatching {
                    Api.service.uploadVehiclePhotos(resp.id, parts)
                }
                // A partial read also warns: 5 photos picked but 3 parts built raises the warning
                // even if the upload succeeds.
                photoWarn.value = upRes.isFailure || parts.size < photos.value.size
            }
        }
        // Busy stays set until the photo step ends, so it covers the upload too.
        busy.value = false
        result.value = resp
    }.onFailure { e ->
        busy.value = false
        // Only HTTP errors carry a body; other failures leave it null and get the generic message.
        val body = (e as? HttpException)?.response()?.errorBody()?.string()
        val parsed = body?.let {
            runCatching { Api.json.decodeFromString(ApiErrorBody.serializer(), it) }.getOrNull()
        }
        // An unparseable body also becomes null and falls to the generic message.
        error.value = when (parsed?.error) {
            "sale_disabled" -> L(
                "Posting new cars for sale is temporarily closed. Browsing existing ads still works — please check back soon."
            )
            "invalid_input" -> parsed.message?.takeIf { it.isNotBlank() }
                ?: L("Please check your details and try again.")
            else -> L("Something went wrong. Please try again.")
        }
    }
}
