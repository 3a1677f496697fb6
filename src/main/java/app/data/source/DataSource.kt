/*
 * Declares an empty DataSource type that both repositories take at construction.
 */
package app.data.source

class DataSource
