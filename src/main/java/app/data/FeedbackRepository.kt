/*
 * Holds the DataSource it is given; it has no behaviour of its own.
 */
package app.data

import app.data.source.DataSource

class FeedbackRepository(val dataSource: DataSource)
