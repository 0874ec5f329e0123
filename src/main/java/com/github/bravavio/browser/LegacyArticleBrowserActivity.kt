/*
 * Launch target that ArticleBrowser picks on devices below API 28.
 */
package com.github.bravavio.browser

class LegacyArticleBrowserActivity : ArticleBrowserActivity()
