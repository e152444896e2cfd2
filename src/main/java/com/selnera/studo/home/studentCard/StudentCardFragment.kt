/*
 * Loads one StudentCard from Realm by the id in its Params and fills the card face from it. Each
 * image view shows a decoded file from StudentCardImageCacheHelper, or hides itself when there is
 * no usable file. Each text view hides itself on empty text. Colors arrive as hex strings with or
 * without a leading '#', and a string that does not parse leaves the default background. The
 * card's validity state picks the banner text and the dot color.
 */
package com.selnera.studo.home.studentCard

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selnera.studo.R
import com.selnera.studo.databinding.HomeStudentCardFragmentBinding
import com.selnera.studo.db.StudentCard
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.binding.MbBindingFragment
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import kotlinx.parcelize.Parcelize
import java.io.File

/**
 * The face of one student card, a page of the cards overview: its images (cached by
 * [StudentCardImageCacheHelper]), name, tag, data fields, validity and hologram.
 */
class StudentCardFragment : MbBindingFragment<HomeStudentCardFragmentBinding>() {

    @Parcelize
    class Params(val cardId: String) : MbFragment.AbstractMbParams()

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeStudentCardFragmentBinding =
        HomeStudentCardFragmentBinding::inflate

    override val analyticsScreenName: String?
        get() = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without params or a matching card, the method returns early and the inflated layout
        // stays unbound.
        val params = getMbParams(Params::class.java) ?: return
        val card = realm.where(StudentCard::class.java).equalTo("id", params.cardId).findFirst() ?: return
        bind(card)
    }

    private fun ImageView.showFile(file: File) {
        // decodeFile gives null for a file it cannot decode, so an unreadable file hides the view
        // just as a missing one does.
        val bitmap = if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
        if (bitmap != null) {
            setImageBitmap(bitmap)
            visible()
        } else {
            gone()
        }
    }

    private fun TextView.showText(text: String) {
        this.text = text
        if (text.isEmpty()) gone() else visible()
    }

    private fun parseColor(color: String): Int? = try {
        // Adds '#' when it is absent, so "FF0000" and "#FF0000" both parse; anything
        // Color.parseColor rejects gives null, and the caller keeps the view's current background.
        Color.parseColor(if (color.startsWith("#")) color else "#$color")
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun bind(card: StudentCard) {
        val binding = binding

        binding.cardImageView.showFile(StudentCardImageCacheHelper.getStudentCardImageFile(card))
        binding.cardImageHoloView.showFile(StudentCardImageCacheHelper.getStudentCardImageHologramFile(card))
        binding.profilePictureImageView.showFile(StudentCardImageCacheHelper.getProfileImageFile(card))
        binding.uniLogoImageView.showFile(StudentCardImageCacheHelper.getLogoImageFile(card))
        parseColor(card.accentColor)?.let { binding.cardBackgroundView.setBackgroundColor(it) }

        binding.cardNameTextView.showText(card.cardName)

        // The tag text is set even when empty, but visibility is switched on tagBackground rather
        // than on tagText, and the tag color applies only when there is content.
        binding.tagText.text = card.tagContent
        if (card.tagContent.isEmpty()) {
            binding.tagBackground.gone()
        } else {
            binding.tagBackground.visible()
            parseColor(card.tagColor)?.let { binding.tagBackground.setBackgroundColor(it) }
        }

        binding.dataField1Title.showText(card.dataField1Title)
        binding.dataField1Content.showText(card.dataField1Content)
        binding.dataField2Title.showText(card.dataField2Title)
        binding.dataField2Content.showText(card.dataField2Content)
        binding.dataField3Title.showText(card.dataField3Title)
        binding.dataField3Content.showText(card.dataField3Content)
        binding.dataField4Title.showText(card.dataField4Title)
        binding.dataField4Content.showText(card.dataField4Content)

        // Unset hides the whole banner. Each of the other three states shows it with its own text
        // and dot color, and InFuture puts its dateString into the string.
        when (val validity = card.currentValidity) {
            StudentCard.Validity.Unset -> binding.validityBannerContainer.gone()
            StudentCard.Validity.Valid -> showValidity(getString(R.string.studentCard_validity_valid), Color.GREEN)
            StudentCard.Validity.Expired -> showValidity(getString(R.string.studentCard_validity_expired), Color.RED)
            is StudentCard.Validity.InFuture -> showValidity(getString(R.string.studentCard_validity_inFuture, validity.dateString), Color.GRAY)
        }

        // The moving hologram shows only on a card that is valid now.
        if (card.holoContent.isNotEmpty() && card.currentValidity == StudentCard.Validity.Valid) {
            binding.verificationHolo.holoContentText = card.holoContent
            binding.verificationHolo.microText = card.cardName
            binding.verificationHolo.visible()
        } else {
            binding.verificationHolo.gone()
        }
    }

    private fun showValidity(text: String, dotColor: Int) {
        binding.validityBannerContainer.visible()
        binding.validityBannerTextLeft.text = text
        binding.validityBannerDot.setBackgroundColor(dotColor)
    }
}
