package iq.regago.app

import android.graphics.Bitmap
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

/** Document types the user can verify with; the second value tells whether the back is needed too. */
internal val VERIFY_DOC_TYPES = listOf(
    "NATIONAL_ID" to true,
    "PASSPORT" to false,
    "DRIVING_LICENSE" to true,
)

@Composable
private fun verifyDocLabel(type: String): String = when (type) {
    "NATIONAL_ID" -> L("National ID")
    "PASSPORT" -> L("Passport")
    else -> L("Driving licence")
}

/** Identity verification: pick a document type, add its photos (front, and back where needed), submit and see the outcome. */
@Composable
fun VerifyScreen(nav: NavController) {
    val c = RegaTheme.colors
    val app = LocalAppState.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val status = remember { mutableStateOf<VerifyStatus?>(null) }
    val docType = remember { mutableStateOf(VERIFY_DOC_TYPES.first().first) }
    val frontB64 = remember { mutableStateOf<String?>(null) }
    val backB64 = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val resultOk = remember { mutableStateOf(false) }
    val showVerifiedPopup = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf("") }
    // Which side the next camera or picker result is for.
    val forBack = remember { mutableStateOf(false) }
    val needsBack = VERIFY_DOC_TYPES.firstOrNull { it.first == docType.value }?.second ?: false
    LaunchedEffect(Unit) { runCatching { Api.service.verifyStatus() }.onSuccess { status.value = it } }

    fun store(b64: String) { if (forBack.value) backB64.value = b64 else frontB64.value = b64 }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp: Bitmap? ->
        if (bmp != null) {
            val out = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out)
            store(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
        }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val bytes = uri?.let { u -> runCatching { context.contentResolver.openInputStream(u)?.use { it.readBytes() } }.getOrNull() }
        if (bytes != null) store(Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    ScreenScaffold(nav, LT("app.verify.navTitle")) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(LT("app.verify.title"), Modifier.weight(1f), color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Black)
                status.value?.let { StatusChip(it.status.replace('_', ' ')) }
            }
            Text(LT("app.verify.intro"), color = c.muted, fontSize = 14.sp)
            Text(LT("app.verify.docType"), color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            ChipSelector(VERIFY_DOC_TYPES.map { Triple(verifyDocLabel(it.first), it.first, null) }, docType.value) { docType.value = it }
            VerifySide(
                LT("app.verify.front"),
                if (frontB64.value != null) LT("app.verify.frontReady") else LT("app.verify.noDoc"),
                frontB64.value != null,
                onCamera = { forBack.value = false; camera.launch(null) },
                onUpload = { forBack.value = false; picker.launch("image/*") },
            )
            if (needsBack) VerifySide(
                LT("app.verify.back"),
                if (backB64.value.isNotEmpty()) LT("app.verify.backReady") else LT("app.verify.backNeeded"),
                backB64.value.isNotEmpty(),
                onCamera = { forBack.value = true; camera.launch(null) },
                onUpload = { forBack.value = true; picker.launch("image/*") },
            )
            val ready = frontB64.value != null && (!needsBack || backB64.value.isNotEmpty())
            if (ready) Text(LT("app.verify.docReady"), color = c.brand, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            if (result.value.isNotEmpty()) Text(
                result.value,
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.elevated).padding(12.dp),
                color = if (resultOk.value) c.brand else c.ink, fontSize = 14.sp,
            )
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(if (ready) c.brand else c.brand.copy(alpha = 0.4f))
                    .clickable(enabled = ready && !busy.value) {
                        busy.value = true
                        scope.launch { verifySubmitEffect(app, needsBack, docType, frontB64, backB64, busy, resultOk, showVerifiedPopup, result) }
                    }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (busy.value) CircularProgressIndicator(Modifier.size(20.dp), color = c.onBrand, strokeWidth = 2.dp)
                else Text(LT("app.verify.submit"), color = c.onBrand, fontWeight = FontWeight.Bold)
            }
        }
    }

    if (showVerifiedPopup.value) AlertDialog(
        onDismissRequest = { showVerifiedPopup.value = false },
        icon = { Icon(Icons.Filled.CheckCircle, null, tint = c.brand, modifier = Modifier.size(40.dp)) },
        title = { Text(LT("app.verify.verifiedTitle"), color = c.ink, fontWeight = FontWeight.Black) },
        text = { Text(result.value, color = c.muted) },
        confirmButton = {
            TextButton(onClick = { showVerifiedPopup.value = false; nav.popBackStack() }) {
                Text(LT("app.verify.done"), color = c.brand, fontWeight = FontWeight.Bold)
            }
        },
        containerColor = c.card,
    )
}

/** One side of the document: its label, whether it is ready, and the camera and upload buttons. */
@Composable
private fun VerifySide(label: String, state: String, ready: Boolean, onCamera: () -> Unit, onUpload: () -> Unit) {
    val c = RegaTheme.colors
    Column(Modifier.fillMaxWidth().cardStyle().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            if (ready) Icon(Icons.Filled.CheckCircle, null, tint = c.brand, modifier = Modifier.size(18.dp))
        }
        Text(state, color = if (ready) c.brand else c.muted, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            VerifyButton(Icons.Filled.PhotoCamera, LT("app.verify.takePhoto"), true, Modifier.weight(1f), onCamera)
            VerifyButton(Icons.Filled.PhotoLibrary, LT("app.verify.upload"), false, Modifier.weight(1f), onUpload)
        }
    }
}

@Composable
private fun VerifyButton(icon: ImageVector, text: String, primary: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val c = RegaTheme.colors
    Row(
        modifier.clip(RoundedCornerShape(12.dp)).background(if (primary) c.brand else c.brand.copy(alpha = 0.12f))
            .clickable(onClick = onClick).padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(18.dp), tint = if (primary) c.onBrand else c.brand)
        Spacer(Modifier.width(8.dp))
        Text(text, color = if (primary) c.onBrand else c.brand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
