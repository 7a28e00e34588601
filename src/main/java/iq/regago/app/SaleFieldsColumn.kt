/*
 * Renders a car-sale form as a Compose ColumnScope extension that reads and writes MutableState
 * holders supplied by the caller, so the caller owns the entered values and the class only
 * displays them. Each edit writes the new text straight into its state, and recomposition then
 * shows the updated value. Year, mileage, seats and doors keep only digits. Fuel, category and
 * city are picked from horizontally scrolling chip rows built from list constants. Transmission
 * uses ChipSelector with two fixed stored values.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// the create-listing screen's form body: title, make/model, year/mileage, seats/doors, color,
// fuel, transmission, category and city, description.
internal class SaleFieldsColumn(
    private val palette: Palette,
    private val title: MutableState<String>,
    private val make: MutableState<String>,
    private val model: MutableState<String>,
    private val yearStr: MutableState<String>,
    private val mileageStr: MutableState<String>,
    private val seatsStr: MutableState<String>,
    private val doorsStr: MutableState<String>,
    private val colorStr: MutableState<String>,
    private val fuel: MutableState<String>,
    private val trans: MutableState<String>,
    private val category: MutableState<String>,
    private val city: MutableState<String>,
    private val desc: MutableState<String>,
) {
    /**
     * Because Content is an extension on ColumnScope, it can only be called inside a Column's
     * content lambda, and its children appear in the order they are emitted here.
     */
    @Composable
    fun ColumnScope.Content() {
        // The arguments are passed by position in the order value, change callback and label,
        // matching the named calls below.
        SaleField(
            title.value,
            { title.value = it },
            L("e.g. 2019 Toyota Camry, one owner \u2014 Erbil")
        )
        SaleField(
            value = make.value,
            onChange = { make.value = it },
            label = LT("app.list.make")
        )
        SaleField(
            value = model.value,
            onChange = { model.value = it },
            label = LT("app.list.model")
        )
        // The two Boxes both have weight 1f, so they split the row width equally after the 10dp
        // gap; for example, a 330dp row gives each box 160dp.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                // The digit filter runs on every change, so pasting "12,000 km" stores "12000".
                // Clearing the field stores an empty string, so the state can hold "" as well as
                // digits.
                SaleField(
                    value = yearStr.value,
                    onChange = {
                        yearStr.value = it.filter { c -> c.isDigit() }
                    },
                    label = LT("app.list.year"),
                    kb = KeyboardType.Number
                )
            }
            Box(Modifier.weight(1f)) {
                SaleField(
                    value = mileageStr.value,
                    onChange = {
                        mileageStr.value = it.filter { c -> c.isDigit() }
                    },
                    label = LT("app.list.mileage"),
                    kb = KeyboardType.Number
                )
            }
        }
        // This row follows the same equal-width, digits-only pattern as the year and mileage row.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                SaleField(
                    value = seatsStr.value,
                    onChange = {
                        seatsStr.value = it.filter { c -> c.isDigit() }
                    },
                    label = LT("app.spec.seats"),
                    kb = KeyboardType.Number
                )
            }
            Box(Modifier.weight(1f)) {
                SaleField(
                    value = doorsStr.value,
                    onChange = {
                        doorsStr.value = it.filter { c -> c.isDigit() }
                    },
                    label = LT("app.spec.doors"),
                    kb = KeyboardType.Number
                )
            }
        }
        // Unlike the number fields, color is stored exactly as typed, with no filtering.
        SaleField(
            value = colorStr.value,
            onChange = { colorStr.value = it },
            label = LT("app.spec.color")
        )
        // This heading style (ink colour, 14sp, SemiBold) is repeated unchanged above each chip
        // group.
        Text(
            LT("app.list.fuel"),
            color = palette.ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        // The chips helper is created inside the LazyRow builder together with the fuel state.
        // items(size) passes each index to Item, and only the visible indices are composed.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val chips = FuelContent(SALE_FUELS, fuel)
            items(SALE_FUELS.size) { with(chips) { Item(it) } }
        }
        Text(
            LT("app.list.transmission"),
            color = palette.ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Each Triple holds a displayed label, the string stored on selection and null. Tapping a
        // chip writes "AUTOMATIC" or "MANUAL" into trans, and trans.value tells ChipSelector which
        // chip is current.
        ChipSelector(
            listOf(
                Triple(LT("app.spec.auto"), "AUTOMATIC", null),
                Triple(LT("app.spec.manual"), "MANUAL", null)
            ),
            trans.value
        ) { trans.value = it }
        Text(
            LT("app.list.category"),
            color = palette.ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        // This works like the fuel row, but it is driven by SALE_CATEGORIES and the category
        // state.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val chips = CategoryContent(SALE_CATEGORIES, category)
            items(SALE_CATEGORIES.size) { with(chips) { Item(it) } }
        }
        Text(
            LT("app.list.city"),
            color = palette.ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        // This works like the fuel row, but it is driven by SALE_CITIES and the city state.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val chips = CityContent(SALE_CITIES, city)
            items(SALE_CITIES.size) { with(chips) { Item(it) } }
        }
        // The description is stored as typed, and password = false is passed explicitly for this
        // field.
        SaleField(
            desc.value,
            { desc.value = it },
            L("Condition, service history, extras \u2014 anything a buyer should know."),
            password = false
        )
    }
}
