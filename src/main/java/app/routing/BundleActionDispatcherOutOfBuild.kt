package app.routing

// BundleActionDispatcher's kinds for screens not in the build yet (the terms dialog's mode, the
// filter's date picker); they join the when in BundleActionDispatcher when those screens come in.
// Imports: app.date.CalendarDate, app.terms.TermsMode, java.time.Month

            10 -> {
                if (p1 as DialogAction == PositiveAction) {
                    listener.invoke(requireNotNull(p2.get("mMode") as? TermsMode) { "Bundle.getValue(mMode) returned null" })
                }
            }
            11 -> {
                // A missing or false okClick means nothing is delivered.
                if (p2.get("okClick") as? Boolean == true) {
                    val year = requireNotNull(p2.get("year") as? Int) { "Bundle.getValue(year) returned null" }
                    val month = requireNotNull(p2.get("month") as? Month) { "Bundle.getValue(month) returned null" }
                    val dayOfMonth = requireNotNull(p2.get("dayOfMonth") as? Int) { "Bundle.getValue(dayOfMonth) returned null" }
                    // Month.ordinal is zero-based, so MARCH (ordinal 2) becomes month 3.
                    listener.invoke(CalendarDate(year, month.ordinal + 1, dayOfMonth))
                }
            }
