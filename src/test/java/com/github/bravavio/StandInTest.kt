package com.github.bravavio

import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import stubs.StandInServer

/** Runs each test against a fresh stand-in server that serves update files from [folder]. */
abstract class StandInTest {
    @get:Rule val folder = TemporaryFolder()
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = Harness.server(folder.root)
    }

    /** A widget refresh that outlived its test would draw into the next one. */
    @After
    fun stopServer() {
        Harness.settle()
        server.close()
    }
}
