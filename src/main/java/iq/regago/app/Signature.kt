/*
 * Collects a renter's typed name and finger-drawn signature for a trip's rental agreement, submits
 * them, and later shows the stored signature as read-only proof. SignAgreementDialog owns the
 * name, signature string, busy and error state. Tapping its signature box opens
 * FullscreenSignaturePad, whose SignaturePad records touch strokes into a shared SigController;
 * Save passes the controller's toDataUrl() string back through onSave. The submit tap hands the
 * MutableState holders themselves to signAgreementSubmit, so that coroutine can update them after
 * the click handler has returned. Both dialogs get the agreement text from
 * rememberRentalAgreement, and ViewSignedAgreementDialog turns trip.signatureData back into an
 * image with decodeSignatureBitmap.
 */
package iq.regago.app

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

// ── Renter electronic signature capture ───────────────────────────────────────
// The renter reviews the rental agreement and signs with a finger; this submits
// the signed agreement for the trip.

@Composable
private fun SignaturePad(controller: SigController, modifier: Modifier = Modifier) {
    val c = RegaTheme.colors
    // Points of the stroke being drawn right now. It is a snapshot state list, so each point added
    // during a drag invalidates the Canvas and the partial line is drawn live; on drag end a copy
    // moves into controller.strokes and this list is emptied.
    val current = remember { mutableStateListOf<Offset>() }
    Canvas(modifier.clip(RoundedCornerShape(12.dp)).background(Color.White)
        .border(1.dp, c.hairline, RoundedCornerShape(12.dp))
        .pointerInput(Unit) {
            // pointerInput(Unit) never restarts the gesture block on recomposition; it is rebuilt
            // only when the caller's key(clears) recreates this whole pad. change.consume() marks
            // each move as handled so other pointer handlers do not also act on it.
            detectDragGestures(
                onDragStart = { current.clear(); current.add(it) },
                onDrag = { change, _ -> current.add(change.position); change.consume() },
                onDragEnd = { if (current.isNotEmpty()) controller.strokes.add(current.toList()); current.clear() },
            )
        }
    ) {
        // The canvas size is written to the controller on every draw pass, truncated to whole
        // pixels (a width of 1079.6 px becomes 1079), so the controller always holds the current
        // drawing size.
        controller.widthPx = size.width.toInt()
        controller.heightPx = size.height.toInt()
        val ink = Color(0xFF0F172A)
        val stroke = Stroke(4f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // Finished strokes are drawn first, then the one in progress. When nothing is being drawn,
        // current is empty, its copy has size 0 and neither branch draws anything. A one-point
        // stroke becomes a dot of radius 2, which is half the 4 px line width, so it matches a
        // line's thickness.
        for (s in controller.strokes + listOf(current.toList())) {
            if (s.size == 1) drawCircle(ink, 2f, s[0])
            else if (s.size > 1) {
                // Consecutive points are joined by straight segments; round caps and joins hide
                // the corners between short segments.
                val p = Path().apply { moveTo(s[0].x, s[0].y); for (i in 1 until s.size) lineTo(s[i].x, s[i].y) }
                drawPath(p, ink, style = stroke)
            }
        }
    }
}

// The rental agreement, loaded from the server, with a local fallback while
// loading or when the request fails.
@Composable
private fun rememberRentalAgreement(): String {
    val lang = LocalAppState.current
    var text by remember { mutableStateOf<String?>(null) }
    // Keyed on the language, so switching language cancels the running request and fetches the
    // agreement again for the new code.
    LaunchedEffect(lang.locale.lang) {
        val kind = "rental-agreement"
        // A thrown error or a null body sets text to null, which selects the local fallback below. A
        // cancelled request (the language changed again) is rethrown and leaves the text as it is.
        text = runCatching { Api.service.legal(kind, lang.locale.lang.code).body }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
    }
    // Until a request completes, text is null and the fallback is returned, so callers always get
    // a non-null string that may later switch to the server text.
    return text ?: L("I confirm I have received the vehicle in good condition, I hold a valid driving licence, and I agree to return it on the agreed date and time. I am responsible for fuel, traffic fines, and any damage during the rental period, and I accept the deposit and charge terms of this booking.")
}

/**
 * Main signing dialog. Submission is allowed only with a non-blank name and a saved signature, and
 * dismissal paths are disabled while a submission is in flight.
 */
@Composable
fun SignAgreementDialog(trip: Trip, onSigned: () -> Unit, onDismiss: () -> Unit) {
    val c = RegaTheme.colors; val scope = rememberCoroutineScope()
    val agreement = rememberRentalAgreement()
    // Each of the name, busy and error values is kept as a MutableState object as well as a
    // delegated var, because signAgreementSubmit takes the holders and writes to them from the
    // coroutine.
    val nameState = remember { mutableStateOf("") }; var signerName by nameState
    // Set only by the pad's onSave; null means not yet signed. A later save replaces the earlier
    // string, and cancelling the pad keeps it.
    var signatureDataURL by remember { mutableStateOf<String?>(null) }
    var showPad by remember { mutableStateOf(false) }
    val busyState = remember { mutableStateOf(false) }; var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState

    // The pad is a second Dialog layered above this one. Its remembered controller leaves
    // composition when showPad turns false, so each reopening starts from an empty canvas.
    if (showPad) {
        FullscreenSignaturePad(agreement, onSave = { signatureDataURL = it; showPad = false }, onCancel = { showPad = false })
    }

    // Back presses and outside taps are ignored while busy, just like the ✕ and Cancel buttons.
    Dialog(onDismissRequest = { if (!busy) onDismiss() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(c.page).imePadding().verticalScroll(rememberScrollState()).padding(start = 20.dp, top = 44.dp, end = 20.dp, bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(L("Rental agreement"), color = c.ink, fontSize = 20.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                Text(L("✕"), color = c.muted, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clip(RoundedCornerShape(999.dp)).clickable(enabled = !busy) { onDismiss() }.padding(8.dp))
            }
            Text(L("Please read and sign to confirm you received the car and accept the rental terms."), color = c.muted, fontSize = 14.sp)

            // Agreement text
            Text(agreement, color = c.ink, fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(c.elevated).padding(12.dp))

            // Name
            OutlinedTextField(value = signerName, onValueChange = { signerName = it }, label = { Text(L("Full name")) }, singleLine = true, modifier = Modifier.fillMaxWidth())

            // Signature launcher
            Text(L("Signature"), color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Tapping the box opens the full-screen pad both before and after signing, so the
            // renter can redo the signature.
            Box(Modifier.fillMaxWidth().height(150.dp).clip(RoundedCornerShape(12.dp)).background(Color.White)
                .border(1.dp, c.brand.copy(alpha = .4f), RoundedCornerShape(12.dp)).clickable { showPad = true },
                contentAlignment = Alignment.Center) {
                if (signatureDataURL == null) Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Filled.Edit, null, tint = c.brand, modifier = Modifier.size(30.dp))
                    Text(L("Tap here to sign"), color = c.brand, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                } else Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Filled.CheckCircle, null, tint = Color(0xFF2E9E4F), modifier = Modifier.size(30.dp))
                    Text(L("Signed — tap to redo"), color = Color(0xFF2E9E4F), fontWeight = FontWeight.Bold, fontSize = 13.sp)
                }
            }

            // An error stays visible until the next submit that passes validation clears it.
            error?.let { Text(it, color = c.red, fontSize = 13.sp) }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(L("Cancel"), color = c.muted, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(c.elevated).clickable(enabled = !busy) { onDismiss() }.padding(vertical = 15.dp), textAlign = TextAlign.Center)
                Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Text(L("I agree & sign"), color = c.onBrand, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.brand)
                            .clickable(enabled = !busy) {
                                // Copying to a local gives a smart-cast non-null value and fixes
                                // the string sent, even if the signature is redone while the
                                // request runs.
                                val dataUrl = signatureDataURL
                                // trim() rejects a whitespace-only name: "  " becomes "" and shows
                                // the error without starting a request.
                                if (signerName.trim().isEmpty() || dataUrl == null) { error = L("Please enter your name and sign before submitting."); return@clickable }
                                // busy is set before launching, which disables every button at
                                // once, so a quick double tap cannot start a second submission.
                                busy = true; error = null
                                // onSigned runs only if the request returns without throwing. busy is
                                // reset on both success and failure so the buttons come back.
                                scope.launch { signAgreementSubmit(trip, dataUrl, nameState, busyState, onSigned, errorState) }
                            }.padding(vertical = 15.dp))
                    // The spinner sits centred over the submit button inside the same Box while
                    // the request runs.
                    if (busy) CircularProgressIndicator(strokeWidth = 2.dp, color = c.onBrand, modifier = Modifier.height(20.dp))
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Full-screen pad that shows the agreement above a drawing area. It returns a signature string
 * through onSave, or closes through onCancel.
 */
@Composable
private fun FullscreenSignaturePad(agreement: String, onSave: (String) -> Unit, onCancel: () -> Unit) {
    // The controller lives as long as this pad is in composition and is shared with SignaturePad,
    // which writes strokes and size into it. clears counts presses of Clear.
    val c = RegaTheme.colors; val controller = remember { SigController() }; var clears by remember { mutableStateOf(0) }
    Dialog(onDismissRequest = onCancel, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(c.page).padding(start = 16.dp, top = 44.dp, end = 16.dp, bottom = 90.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(L("Review & sign"), color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                // controller.clear() drops the stored strokes, and the counter bump recreates the
                // pad so its in-progress stroke is discarded too.
                Text(L("Clear"), color = c.brand, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(c.elevated).clickable { controller.clear(); clears++ }.padding(horizontal = 14.dp, vertical = 8.dp))
            }
            // The agreement box is capped at 180 dp and scrolls inside itself, so the signature
            // area, which takes the remaining height through weight(1f), keeps most of the screen.
            Column(Modifier.fillMaxWidth().heightIn(max = 180.dp).clip(RoundedCornerShape(10.dp)).background(c.elevated).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(L("Please read and sign to confirm you received the car and accept the rental terms."), color = c.muted, fontSize = 12.sp)
                Text(agreement, color = c.ink, fontSize = 13.sp)
            }
            Text(L("Sign below"), color = c.ink, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            // rebuild key forces a clean canvas when clears changes
            key(clears) { SignaturePad(controller, Modifier.fillMaxWidth().weight(1f)) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(L("Cancel"), color = c.muted, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(c.elevated).clickable { onCancel() }.padding(vertical = 15.dp), textAlign = TextAlign.Center)
                // When toDataUrl() returns null, Save behaves like Cancel: the pad closes and any
                // earlier signature in the parent dialog stays unchanged.
                Text(L("Save"), color = c.onBrand, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(c.brand).clickable { controller.toDataUrl()?.let(onSave) ?: onCancel() }.padding(vertical = 15.dp))
            }
        }
    }
}

// ── Signed-agreement proof (read-only) ────────────────────────────────────────
// Shown after signing: the renter can re-read the agreement they consented to
// and re-show the accept-signature as proof.

@Composable
fun ViewSignedAgreementDialog(trip: Trip, onDismiss: () -> Unit) {
    val c = RegaTheme.colors
    val agreement = rememberRentalAgreement()
    // Decoding runs again only when trip.signatureData changes, not on every recomposition.
    val sigBitmap = remember(trip.signatureData) { decodeSignatureBitmap(trip.signatureData) }

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(c.page).verticalScroll(rememberScrollState()).padding(start = 20.dp, top = 44.dp, end = 20.dp, bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(L("Rental agreement"), color = c.ink, fontSize = 20.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                Text(L("✕"), color = c.muted, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clip(RoundedCornerShape(999.dp)).clickable { onDismiss() }.padding(8.dp))
            }

            // Signed banner with timestamp
            trip.signedAt?.let { ts ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color(0xFF2E9E4F).copy(alpha = 0.1f)).padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Filled.CheckCircle, null, tint = Color(0xFF2E9E4F), modifier = Modifier.size(20.dp))
                    Column {
                        Text(L("Agreement signed"), color = Color(0xFF2E9E4F), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        // Without a signer name, both name and separator are empty and only the
                        // timestamp shows. take(16) keeps at most the first 16 characters of
                        // signedAt, and a shorter string is shown whole.
                        val name = trip.signerName ?: ""
                        val sep = if (trip.signerName != null) " · " else ""
                        Text("${name}${sep}${ts.take(16)}", color = c.muted, fontSize = 12.sp)
                    }
                }
            }

            // Agreement text
            Text(L("Please read and sign to confirm you received the car and accept the rental terms."), color = c.muted, fontSize = 14.sp)
            Text(agreement, color = c.ink, fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(c.elevated).padding(12.dp))

            // Signature image
            Text(L("Signature"), color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Box(Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(12.dp)).background(Color.White)
                .border(1.dp, c.hairline, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center) {
                // A null bitmap covers missing, blank or undecodable data; in all of these cases
                // only the text label is shown.
                if (sigBitmap != null) {
                    Image(bitmap = sigBitmap, contentDescription = L("Signature"),
                        modifier = Modifier.fillMaxWidth().padding(12.dp))
                } else {
                    Text(L("Signature on file"), color = c.muted, fontSize = 13.sp)
                }
            }

            Text(L("Close"), color = c.onBrand, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.brand).clickable { onDismiss() }.padding(vertical = 15.dp))
        }
    }
}

// Decode a signature PNG data-URL into a Compose ImageBitmap.
private fun decodeSignatureBitmap(dataUrl: String?): ImageBitmap? {
    // Null and blank input return null before any decoding is tried.
    dataUrl ?: return null; if (dataUrl.isBlank()) return null
    // Keeps what follows the first comma, so "prefix,payload" becomes "payload". A string without
    // a comma is treated as bare Base64.
    val b64 = dataUrl.substringAfter(',', dataUrl)
    return try {
        // Base64.DEFAULT accepts line breaks in the payload. Malformed Base64 throws
        // IllegalArgumentException, which the catch below turns into null.
        val bytes = Base64.decode(b64, Base64.DEFAULT)
        // decodeByteArray returns null for bytes it cannot read as an image, and the safe call
        // passes that null on instead of failing.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    } catch (_: Throwable) { null }
}
