package com.selnera.studo.home.mail

import android.net.MailTo
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.PopupMenu
import androidx.core.view.updatePadding

import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.view.IconicsImageView
import com.selnera.studo.R
import com.selnera.studo.databinding.HomeMailReadFragmentBinding
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.MailAttachment
import com.selnera.studo.db.Mailbox
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.mail.MailWriteFragment.Mode
import com.selnera.studo.util.FileUtil
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.getFile
import com.selnera.studo.util.extensions.isSavedToCache
import com.selnera.studo.util.extensions.getDestinationAddressesAsList
import com.selnera.studo.util.extensions.getCCAddressesAsList
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.ad.MbAd
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.extensions.isToday
import com.selnera.studo.util.mb.extensions.isCurrentWeek
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.htmlToSpanned
import com.selnera.studo.util.mb.extensions.toHtml

import io.realm.Realm
import io.realm.RealmResults
import io.sentry.instrumentation.file.SentryFileInputStream

import kotlinx.parcelize.Parcelize

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.URLDecoder
import java.util.Locale

import kotlin.properties.Delegates.notNull

class MailReadFragment : HomeFragment<HomeMailReadFragmentBinding>() {

  @Parcelize
  class Params(val mailId: String) : HomeParams()

  /**
   * Reading params before onCreate assigns it throws IllegalStateException.
   */
  private var params: Params by notNull()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Cast to non-nullable, because it should be impossible, that params are not set
    params = getMbParams(Params::class.java)!!
  }

  override val analyticsScreenName: String
    get() = "Mail Read"

  override fun title() = ""

  override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeMailReadFragmentBinding =
    HomeMailReadFragmentBinding::inflate

  // Matches attachment placeholders in the html source code, e.g.:
  // <div>- file.pdf, 12.3 KB</div>
  private val attachmentRegex = Regex("<div>- (.+?),( |\\n)[\\d.]+( |\\n)[a-zA-Z]+</div>")

  private fun cssifyAttachment(attachment: File): String {
    val fileName = attachment.name
    val filePath = if (attachment.absolutePath.startsWith("file://")) {
      attachment.absolutePath
    } else {
      "file://" + attachment.absolutePath
    }

    // "report.final.pdf" -> "PDF", since only the text after the last dot counts. A name with no
    // dot shows "FILE".
    val extension = (if (fileName.contains(".")) fileName.substring(fileName.lastIndexOf(".") + 1) else "FILE")
      .uppercase(Locale.ROOT)

    return """
    <a href="$filePath" style="text-decoration:none;color:#757575;line-height:100%;font-size:100%;">
      <div id="attachment-container" style="display:table;width:90%;background-color:#EEEEEE;border:0;padding:16px;margin-top:4px;font-size:100%;line-height:100%;vertical-align: middle;">
        <div style="display:table-cell;text-align:left;width:auto;vertical-align: middle;">
          <span style="background-color:#ff5252;padding:4px 5px;display:inline-block;border-radius:2px;font-size:80%;color:#FFF">$extension</span>
        </div>
        <div style="display:table-cell;width:100%;padding-left:16px;vertical-align: middle;text-align:left;word-wrap: break-word;">
          $fileName
        </div>
        <div style="display:table-cell;padding-left:16px;text-align:right;vertical-align: middle;">
          <img src="file:///android_asset/web/mail_download.png" style="width:24px;height:24px;vertical-align: middle;"/>
        </div>
      </div>
    </a>
    """
  }

  override fun iconLeftAction(): (() -> Unit)? {
    return { closeFragment() }
  }

  override fun iconRight(): IconAction {
    return IconAction(
      icon = GoogleMaterial.Icon.gmd_more_vert,
      description = R.string.scd_more_options,
      colorInt = R.color.themeIcon.getColor(),
      padding = 20,
    ) {
      runOnUiThreadIfAttached {
        val popupMenu = PopupMenu(
          it,
          mbActivity!!.window.decorView.findViewById<IconicsImageView>(R.id.iconRight),
          0,
          0,
          R.style.PopupMenuTheme
        )
        popupMenu.menuInflater.inflate(R.menu.menu_mail_read, popupMenu.menu)

        // If the mail no longer exists, no menu is shown.
        val mail = realm.where(Mail::class.java).equalTo("id", params.mailId).findFirst() ?: return@runOnUiThreadIfAttached

        if (!MailClient.isCapableOfSendingMails()) {
          popupMenu.menu.removeItem(R.id.iconForward)
          popupMenu.menu.removeItem(R.id.iconReply)
          popupMenu.menu.removeItem(R.id.iconReplyToAll)
        } else {
          // Reply-all is offered only when recipients and CC together number more than one.
          if ((mail.getDestinationAddressesAsList().size + mail.getCCAddressesAsList().size) <= 1) {
            popupMenu.menu.removeItem(R.id.iconReplyToAll)
          }
        }

        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
          var success = true
          when (menuItem.itemId) {
            R.id.iconTrash -> {
              MailClient.moveMailToTrash(params.mailId)
              closeFragment()
            }
            R.id.iconMarkAsUnread -> {
              MailClient.markMailAsRead(params.mailId, false)
              MailClient.updateUnreadMailCount()
              closeFragment()
            }
            R.id.iconForward -> {
              launchMailWriteFragment(
                MailWriteFragment.Params(mode = Mode.Forward, mailId = params.mailId)
              )
            }
            R.id.iconReply -> {
              launchMailWriteFragment(
                MailWriteFragment.Params(mode = Mode.Reply, mailId = params.mailId)
              )
            }
            R.id.iconReplyToAll -> {
              launchMailWriteFragment(
                MailWriteFragment.Params(
                  mode = Mode.ReplyAll,
                  mailId = params.mailId
                )
              )
            }
            else -> success = false
          }
          success
        }
        popupMenu.show()
      }
    }
  }

  // Opens the mail write screen with the given params, replacing the current fragment
  private fun launchMailWriteFragment(writeParams: MailWriteFragment.Params) {
    // Replace with back stack means Back returns to this mail.
    val fragment = MailWriteFragment()
    fragment.arguments = Bundle().apply { putParcelable("params", writeParams) }
    (activity as MbActivity).addFragment(
      fragment,
      addToBackStack = true,
      transactionMethod = MbActivity.FragmentTransactionMethod.Replace,
      sharedElements = emptyList()
    )
  }

  override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
    val mail = realm.where(Mail::class.java).equalTo("id", params.mailId).findFirst()
    val mailbox = realm.where(Mailbox::class.java)
      .equalTo("id", mail?.mailboxId ?: "")
      .findFirst()
    // If the mail is null, the mailbox lookup result does not matter, because this check closes
    // the screen.
    if (mail == null || mailbox == null) {
      MbLog.error("Failed to load mail from database -> close fragment. This should not happen!")
      toast(getString(R.string.mail_failed_to_load_mail))
      closeFragment()
      return
    }

    val mailId = mail.id

    (mbActivity as? HomeActivity)?.setToolbarNavigationUpAction()

    // Opening a mail marks it as read. The menu's mark-as-unread undoes this and recounts unread
    // mails.
    MailClient.markMailAsRead(mail.id, true)

    binding.fromName.text = mail.sourceDisplayName.ifEmpty { mail.sourceAddress }
    binding.fromEmail.text = mail.sourceAddress

    // Today shows a label, the current week shows the weekday name, and older dates show
    // day.month.two-digit-year.
    binding.date.text = when {
      mail.receiveDate.isToday() -> getString(R.string.mail_date_today)
      mail.receiveDate.isCurrentWeek() -> mail.receiveDate.toString("EEEE")
      else -> mail.receiveDate.toString("dd.MM.yy")
    }
    binding.time.text = mail.receiveDate.toString("HH:mm")

    binding.subject.text = mail.subject

    binding.recipients.text = mail.destinationAddresses

    // The short name of the account descriptor is appended in parentheses, or nothing when no
    // descriptor is found.
    val additionalMailboxProviderHint = realm
      .where(MailAccountDescriptor::class.java)
      .equalTo("mailAccountId", mailbox.mailAccountId)
      .findFirst()
      ?.uniDescriptor
      ?.shortName
      ?.let { " ($it)" }
      ?: ""
    binding.mailboxLabel.text = getString(R.string.mail_mailbox) + ": " + mailbox.displayName + additionalMailboxProviderHint

    // Show progress while images are loading
    if (Regex("<img .*").containsMatchIn(mail.htmlBody)) {
      binding.webViewProgress.visible()
    }

    // The mail content is shown with JavaScript disabled.
    binding.webView.settings.javaScriptEnabled = false
    binding.webView.settings.loadWithOverviewMode = true
    binding.webView.settings.useWideViewPort = true

    // Enable pinch zoom on webView, but hide the zoom buttons
    @Suppress("Deprecation")
    binding.webView.settings.builtInZoomControls = true
    @Suppress("Deprecation")
    binding.webView.settings.displayZoomControls = false

    /**
     * Process html by replacing attachment references with CSS code. Then, load processed HTML into webView.
     * Returns the attachment id to file map.
     */
    fun loadHtmlToWebview(allAttachments: RealmResults<MailAttachment>, mailHtml: String) : Map<String, File> {
      // Prepare attachments map
      var attachmentIdToFileMap = allAttachments.map {
        Pair(it.contentId, it.getFile())
      }
      // Add attachments map by file name
      attachmentIdToFileMap = attachmentIdToFileMap.plus(
        allAttachments.map {
          Pair(
            it.filename.substringBefore("@"),
            it.getFile()
          )
        }
      )
      // Add attachments map by alphanumeric file name
      attachmentIdToFileMap = attachmentIdToFileMap.plus(
        allAttachments.map {
          Pair(
            it.filename.filter { char -> char.isLetterOrDigit() },
            it.getFile()
          )
        }
      )

      // Replace any attachment placeholders in the html with CSS code
      val processedMailHtml = replaceAnyAttachmentPlaceholders(realm, mailHtml)

      // Load content
      bindingOrNull?.webView?.loadDataWithBaseURL("", optimizeEmail(detectUrls(processedMailHtml)), "text/html", "UTF-8", "")
      updateLastViewedTimestampsOfAllAttachments(realm)
      // Later pairs win on duplicate keys, so a file-name key overrides a content-id key with the
      // same text.
      return attachmentIdToFileMap.toMap()
    }

    val allAttachments = realm.where(MailAttachment::class.java).equalTo("mailId", mailId).findAll()

    // Check, if all attachments are downloaded
    val areAllAttachmentsDownloaded = allAttachments.all { it.isSavedToCache() }

    // Contains a map from the content id of the mail attachment to the file cached on device
    var attachmentIdToFileMap = emptyMap<String, File>()

    // If html body has not already been fetched, do this first
    if (
      mail.htmlBody.isNotEmpty() &&
      areAllAttachmentsDownloaded &&
      mail.attachmentCount == allAttachments.size
    ) {
      attachmentIdToFileMap = loadHtmlToWebview(allAttachments, mail.htmlBody)
    } else {
      binding.webViewProgress.visible()
      MailClient.fetchMailContent(mail.id) { html ->
        // The realm or the view may already be gone when the content arrives
        runOnUiThread {
          if (realm.isClosed || bindingOrNull?.webView == null) {
            MbLog.info("Don't load mail html to webview, as realm.isClosed=${realm.isClosed} and webView=${bindingOrNull?.webView}")
            return@runOnUiThread
          }
          // Refreshing makes the live allAttachments results include rows written while the
          // content was being fetched.
          realm.refresh()
          // This reassigns the variable captured by the WebViewClient, so cid lookups see the new
          // map. Until then the map is empty and images cannot resolve.
          attachmentIdToFileMap = loadHtmlToWebview(allAttachments, html)
        }
      }
    }

    binding.webView.setWebViewClient(object : WebViewClient() {
      override fun onPageFinished(view: WebView?, url: String?) {
        bindingOrNull?.webViewProgress?.gone()
        bindingOrNull?.webView?.visible()
      }

      override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        return com.selnera.studo.util.WebViewClient.onRenderProcessGone(view, detail, "Mail")
      }

      override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        // Returning null lets the WebView load everything except cid: references itself.
        if (!url.startsWith("cid:")) return null

        val cid = url.substringAfter("cid:")
        // Lookup order: the exact cid, then the cid before "@" (e.g. "image001.png@01D2" ->
        // "image001.png"), then any key containing the cid's letters and digits.
        var file: File? = attachmentIdToFileMap[cid]

        if (file == null) {
          // Try to only use the part of the cid before "@"
          file = attachmentIdToFileMap[cid.substringBefore("@")]
          if (file == null) {
            // Check, if the alphanumeric characters of the cid are contained in any key
            val foundFiles = attachmentIdToFileMap.entries
              .filter { it.key.contains(cid.filter { char -> char.isLetterOrDigit() }) }
            // A cid with no letters or digits filters to an empty string, which every key
            // contains, so the first entry is taken.
            file = foundFiles.map { it.value }.firstOrNull()

            if (file == null) {
              // Could not find cid in attachment map
              MbLog.info("$cid\n" + attachmentIdToFileMap.keys.joinToString())
              return null
            }
          }
        }

        try {
          return WebResourceResponse(
            "application/octet-stream",
            "UTF-8",
            SentryFileInputStream.Factory.create(FileInputStream(file), file)
          )
        } catch (e: FileNotFoundException) {
          MbLog.info(file.path)
          MbLog.error("File not found!")
          return null
        }
      }

      @Suppress("Deprecation")
      override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning true while detached still stops the WebView from navigating on its own.
        val context = context ?: return true

        // Check if the url is targeting a local file location or a mail address, else forward to web fragment
        when {
          url.startsWith("file://") -> {
            val filePath = url.replace("file://", "")
            try {
              val decodedFile = File(URLDecoder.decode(filePath, "UTF-8"))
              // Only open files that belong to the attachments of this mail
              val decodedPath = decodedFile.canonicalPath
              if (attachmentIdToFileMap.values.any { it.canonicalPath == decodedPath }) {
                FileUtil.openFileInExternalApp(decodedFile, context)
              } else {
                MbLog.info(filePath)
                MbLog.error("File is not an attachment of this mail")
              }
            } catch (e: Exception) {
              MbLog.info(filePath)
              MbLog.error("Failed to decode url")
            }
          }
          url.startsWith("mailto:") -> {
            val mailToData = MailTo.parse(url.removeSuffix(".").removeSuffix(")").removeSuffix(","))
            launchMailWriteFragment(
              MailWriteFragment.Params(
                mode = Mode.Send,
                mailto = mailToData.to,
                subject = mailToData.subject,
                body = mailToData.body
              )
            )
          }
          else -> WebFragment.open(context, url.removeSuffix(".").removeSuffix(")").removeSuffix(","), false)
        }
        // Every link is handled here, so the WebView never navigates away from the mail.
        return true
      }
    })

    binding.details.setOnClickListener {
      binding.details.gone()
      binding.toLayout.visible()
    }
    binding.hideDetails.setOnClickListener {
      binding.toLayout.gone()
      binding.details.visible()
    }

    // Adjust the bottom padding depending on whether an advertisement is available
    MbAd.addChangeListener(this) {
      if (!MbAd.isHomeAdAvailable()) {
        binding.webViewHolder.applyBottomNavigationBarPadding()
      } else {
        // Remove bottom padding
        binding.webViewHolder.updatePadding(bottom = 0)
      }
    }
  }

  private fun detectUrls(inputHtml: String): String {
    // Only perform url detection if html is WITHOUT any formatting
    if (
      inputHtml.contains("<body>") ||
      inputHtml.contains("<head>") ||
      inputHtml.contains("<a href=\"")
    )
      return inputHtml
    // Making a deep copy
    val spannable = SpannableString(inputHtml.htmlToSpanned())
    Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
    return "<body>" + spannable.toHtml() + "</body>"
  }

  private val htmlOptimization = """<meta name="viewport" content="width=device-width, shrink-to-fit=YES;" />"""

  private val mainStyle = """
  img { max-width: 100%; }
  """

  private fun optimizeEmail(inputHtml: String): String =
    "<html><head><style>${mainStyle}</style>${htmlOptimization}</head><body>${inputHtml}</body></html>"

  /**
   * Replace the attachment placeholders in the html with css code
   */
  private fun replaceAnyAttachmentPlaceholders(realm: Realm, html: String): String {
    val mail = realm.where(Mail::class.java)
      .equalTo("id", params.mailId)
      .findFirst()

    // With no attachments expected, the html is returned untouched.
    if (mail == null || mail.attachmentCount == 0)
      return html

    val attachmentFiles = realm.where(MailAttachment::class.java)
      .equalTo("mailId", mail.id)
      .findAll()
      .toMutableList()

    var processedMailHtml = html
    var searchStart = 0
    val attachmentPlaceholders = attachmentRegex.findAll(html).toList()
    for (i in attachmentPlaceholders.indices) {
      // Each pass searches the html as already rewritten, so match.range lines up with the current
      // text after earlier replacements. The search starts after the last placeholder left in
      // place. The loop runs at most as many times as there were placeholders in the original html.
      val match = attachmentRegex.find(processedMailHtml, searchStart) ?: continue

      val placeholderFileName = match.groups[1]?.value ?: continue
      // Placeholder names come from html and may hold entities such as "&amp;", so both the
      // decoded and the raw name are compared with the stored file name.
      val decodedPlaceholderFileName = Html.fromHtml(placeholderFileName, Html.FROM_HTML_MODE_LEGACY).toString()

      // Try to find the attachment by its (decoded) file name
      var attachmentFileTemp = attachmentFiles.firstOrNull { it.filename == decodedPlaceholderFileName || it.filename == placeholderFileName }
      if (attachmentFileTemp == null) {
        // For an "Untitled" placeholder, look for an attachment with the fallback file name suffix
        attachmentFileTemp = attachmentFiles.firstOrNull { decodedPlaceholderFileName == "Untitled" && it.filename.contains(
          MailAttachment.fallbackFileNameSuffix) }
      }
      if (attachmentFileTemp == null) {
        // For an "Untitled" placeholder, fall back to the first remaining attachment
        attachmentFileTemp = if (decodedPlaceholderFileName == "Untitled") {
          attachmentFiles.firstOrNull()
        } else {
          // Cannot match attachment to placeholder -> Don't remove any attachment from remaining list, to avoid possible inconsistencies
          null
        }
      }
      if (attachmentFileTemp == null) {
        searchStart = match.range.last + 1
        continue
      }

      // Each attachment is used for at most one placeholder, so two "Untitled" placeholders pick
      // different attachments.
      attachmentFiles.remove(attachmentFileTemp)

      val cachedAttachmentFile = attachmentFileTemp.getFile()
      // If the attachment is not cached on the device, the placeholder text is left in the html
      // unchanged.
      if (cachedAttachmentFile.exists()) {
        // String.replace swaps every occurrence of this exact placeholder text, so identical
        // placeholders elsewhere all get this attachment's card.
        processedMailHtml = processedMailHtml.replace(
          processedMailHtml.substring(match.range),
          // Replace the attachment placeholder with css code
          cssifyAttachment(cachedAttachmentFile)
        )
      } else {
        searchStart = match.range.last + 1
      }
    }

    return processedMailHtml
  }

  private fun updateLastViewedTimestampsOfAllAttachments(realm: Realm) {
    val attachments = realm.where(MailAttachment::class.java).equalTo("mailId", params.mailId).findAll()
    // All attachments get the same timestamp, written in one transaction.
    val now = System.currentTimeMillis()

    realm.executeTransaction {
      attachments.forEach { attachment ->
        attachment.lastViewedTimestamp = now
      }
    }
  }
}
