package mig.app.lock;

// The password screen that Listservice2 puts over the contacts app
public class ShowPassWordDialog extends EnterPassword3 {
}
