/*
 * Filters and ranks university descriptors against a free-text query: searchUnis runs filterUnis,
 * which matches the normalised query against each uni's space-separated search keywords, then
 * sortUnis, which scores the remaining unis by their name and orders them by score. The split
 * keyword lists are cached in unisKeywords on first use, and updateUniDescriptors clears that
 * cache so the next search rebuilds it.
 */
package com.selnera.studo.util

import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.mb.extensions.replaceUmlauts

class MbUniSearch(private var uniDescriptors: List<UniDescriptor>) {

    /**
     * Pairs of uniId and its keywords, built lazily from uniDescriptors; null means it must be
     * rebuilt before use.
     */
    private var unisKeywords: List<Pair<String, List<String>>>? = null

    private class UniWithScore(val uniDescriptor: UniDescriptor, val score: Double)

    // returns filtered list of unis
    private fun filterUnis(search: String): List<UniDescriptor> {
        if (unisKeywords == null) {
            unisKeywords = uniDescriptors.map { it.uniId to it.searchKeywords.split(" ") }
        }

        /**
         * Only letters and digits survive, lowercased and with umlauts replaced, so spaces and
         * punctuation in the query never need to match.
         */
        val searchNormalized = search.lowercase().filter { it.isLetterOrDigit() }.replaceUmlauts()
        if (searchNormalized.length < 2) {
            return uniDescriptors
        }

        /**
         * searchIndex is shared by all keywords of one uni and is not reset between them, so a
         * query can run across consecutive keywords; e.g. keywords "tu", "wien" and query
         * "tuwien": "tu" consumes 2 characters and yields null, then "wien" consumes the other 4
         * and the uni is returned.
         */
        return unisKeywords!!.mapNotNull { (uniId, keywords) ->
            var searchIndex = 0
            val uni = keywords.firstNotNullOfOrNull foundAKeyword@{ keyword ->
                var lastIndex = 0
                var startIndex = 0

                // Find the last keyword position whose prefix equals the search part matched so far
                while (lastIndex >= 0) {
                    // Search starts at index 1; a position p is taken as the new start only if the
                    // keyword's first p characters equal the last p query characters already
                    // consumed, e.g. keywords "ab", "abc" and query "abc": at "abc" searchIndex is
                    // 2, 'c' is at 2 and "ab" equals "ab", so matching resumes there.
                    lastIndex = keyword.indexOf(searchNormalized[searchIndex], lastIndex + 1)
                    if (lastIndex != -1 && searchIndex >= lastIndex) {
                        // Compare already found part with current solution
                        val keywordPart = keyword.substring(0, lastIndex)
                        val searchPart = searchNormalized.substring(searchIndex - lastIndex, searchIndex)

                        if (keywordPart == searchPart) {
                            startIndex = lastIndex
                        }
                    }
                }

                var i = startIndex
                while (i != keyword.length && searchNormalized[searchIndex] == keyword[i]) {
                    searchIndex++
                    if (searchIndex == searchNormalized.length) {
                        // Returns the first descriptor with this id once every query character has
                        // been consumed.
                        return@foundAKeyword uniDescriptors.firstOrNull { it.uniId == uniId }
                    }
                    i++
                }

                // no matching found
                return@foundAKeyword null
            }

            uni
        }
    }

    private fun sortUnis(uniList: List<UniDescriptor>, search: String): List<UniDescriptor> {
        val searchNormalized = search.lowercase()
        if (searchNormalized.length < 2) {
            return uniList
        }

        // highest score: uni near prefix of search, short univ names
        val unisWithScores: MutableList<UniWithScore> = ArrayList()
        for (uni in uniList) {
            var score = 0.0
            val normalizedName = uni.name.lowercase()

            // Example for name "technische universität wien" and query "tuw": common prefix 1,
            // then the word starts t, u and w consume the query for +10, and 27 characters
            // subtract 2.7, giving 8.3.
            score += normalizedName.commonPrefixWith(searchNormalized).length.toDouble()

            var searchIndex = 0
            var uppercasePassed = true
            for (c in normalizedName) {
                if (searchNormalized[searchIndex] == c && uppercasePassed) {
                    // match continues from a word start
                    searchIndex++
                } else if (searchNormalized[searchIndex] == c && !c.isLetter()) {
                    // matching separator starts a new word
                    searchIndex++
                    uppercasePassed = true
                } else {
                    // A non-letter such as a space, hyphen or digit marks the next character as a
                    // word start; an unmatched letter blocks matching until then.
                    uppercasePassed = !c.isLetter()
                }
                if (searchIndex == searchNormalized.length) {
                    // bonus when all search characters were matched
                    score += 10
                    // malus for long uni names
                    score -= normalizedName.length / 10.0
                    break
                }
            }

            unisWithScores += UniWithScore(uni, score)
        }
        // Ties keep the filtered order because sortedByDescending is stable.
        return unisWithScores.sortedByDescending { it.score }.map { it.uniDescriptor }
    }

    fun searchUnis(query: String) = sortUnis(filterUnis(query), query)

    fun updateUniDescriptors(uniDescriptors: List<UniDescriptor>) {
        this.uniDescriptors = uniDescriptors
        unisKeywords = null
    }

}
